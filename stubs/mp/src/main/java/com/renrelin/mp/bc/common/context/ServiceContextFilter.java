// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.bc.common.context;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Puts the gateway's function code header into the thread's {@link ServiceContext} (read there as "funcCode"), and
 * drops the context when a web request ends, so that values written
 * during one request (user, business zone, flags) are not seen by the next request on the same
 * pooled thread.
 */
public class ServiceContextFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        try {
            if (request.getHeader("funcCode") != null) {
                ServiceContext.getContext().set("funcCode", request.getHeader("funcCode"));
            }
            filterChain.doFilter(request, response);
        } finally {
            ServiceContext.removeContext();
        }
    }
}
