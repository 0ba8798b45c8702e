/*
 * Resolves the tenant prefix from the ServiceContext, falling back to the current request header
 * with the same key and caching that value in the context.
 */
package com.renrelin.sip.utils;

import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.config.TenantsProperties;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Slf4j
public class TenantContextUtil {

    private TenantContextUtil() {
    }

    public static String getTenantPrefix() {
        String tenantPrefix = (String) ServiceContext.getContext().get(TenantsProperties.TENANT_PREFIX_KEY);
        if (tenantPrefix == null) {
            ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            // Outside a web request there are no attributes, so null is returned; a missing header
            // caches null, so the header is read again next call.
            if (attributes != null) {
                tenantPrefix = attributes.getRequest().getHeader(TenantsProperties.TENANT_PREFIX_KEY);
                ServiceContext.getContext().set(TenantsProperties.TENANT_PREFIX_KEY, tenantPrefix);
            }
        }
        return tenantPrefix;
    }

}
