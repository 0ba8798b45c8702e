/*
 * On each request, reads the tenant prefix header, resolves it through TenantsProperties and
 * switches the data source before the handler runs. It then clears that choice once the request
 * completes.
 */
package com.renrelin.sip.config;

import com.renrelin.sip.utils.DataSourceUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.springframework.core.Ordered;
import org.springframework.web.servlet.HandlerInterceptor;

@Slf4j
public class TenantInterceptor implements HandlerInterceptor, Ordered {

    private final TenantsProperties tenantsProperties;

    public TenantInterceptor(TenantsProperties tenantsProperties) {
        this.tenantsProperties = tenantsProperties;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        String tenantPrefix = request.getHeader(TenantsProperties.TENANT_PREFIX_KEY);
        // When tenants are disabled this returns null. When they are enabled, an unknown prefix,
        // or a missing one with several tenants, throws IllegalArgumentException and the handler
        // never runs.
        TenantInfo tenantInfo = tenantsProperties.checkTenantPrefix(tenantPrefix);
        DataSourceUtil.changeDataSource(tenantInfo);

        return HandlerInterceptor.super.preHandle(request, response, handler);
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
        // Undoes the switch made in preHandle after the request finishes, including when the
        // handler threw.
        DataSourceUtil.clearDataSource();

        HandlerInterceptor.super.afterCompletion(request, response, handler, ex);
    }

    @Override
    public int getOrder() {
        return Ordered.HIGHEST_PRECEDENCE;
    }
}
