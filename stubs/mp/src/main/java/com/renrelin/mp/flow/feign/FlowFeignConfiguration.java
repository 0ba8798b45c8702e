// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.feign;

import com.renrelin.mp.bc.common.context.ServiceContext;

import feign.RequestInterceptor;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.springframework.context.annotation.Bean;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Feign settings of the workflow clients (only for them; not a global configuration): every call
 * carries the acting user as headers "req.userId" and "req.userName" (URL-encoded UTF-8), taken
 * from the {@link ServiceContext}, else from the same headers of the current web request.
 */
public class FlowFeignConfiguration {

    static final String USER_ID = "req.userId";
    static final String USER_NAME = "req.userName";

    @Bean
    public RequestInterceptor flowUserHeaderInterceptor() {
        return template -> {
            ServiceContext context = ServiceContext.getContext();
            Object userId = context.get(USER_ID);
            Object userName = context.get(USER_NAME);
            if (userId == null && RequestContextHolder.getRequestAttributes() instanceof ServletRequestAttributes attributes) {
                userId = attributes.getRequest().getHeader(USER_ID);
                userName = attributes.getRequest().getHeader(USER_NAME);
            }
            if (userId != null) {
                template.header(USER_ID, String.valueOf(userId));
            }
            if (userName != null) {
                template.header(USER_NAME, URLEncoder.encode(String.valueOf(userName), StandardCharsets.UTF_8));
            }
        };
    }
}
