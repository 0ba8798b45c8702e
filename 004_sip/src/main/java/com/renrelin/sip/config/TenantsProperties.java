/*
 * Binds sip.* settings into a tenant registry keyed by prefix that can be refreshed at runtime.
 * checkTenantPrefix decides which tenant a request uses, and getTenantInfos lists tenants.
 * getTenantInfos also writes each map key into the prefix field of that key's TenantInfo, because
 * bound values do not carry their own prefix.
 */
package com.renrelin.sip.config;

import cn.hutool.core.collection.CollUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;

@Data
@Component
@RefreshScope
@ConfigurationProperties(prefix = "sip")
public class TenantsProperties {

    /**
     * 请求头中租户前缀的键名，可通过配置 sip.tenant-prefix-key 覆盖
     */
    public static String TENANT_PREFIX_KEY = "tenantprefix";

    private Boolean tenantsEnabled = false;
    private Boolean tenantsMultiDatasource = false;
    private String defaultTenant = "default";
    private Long defaultTenantId = 1L;
    private Long defaultAppInstanceId = 126124990557847552L;
    private Long defaultBusinessZoneId = 0L;
    /**
     * Keys are tenant prefixes. A value's tenantPrefix stays unset until getTenantInfos copies the
     * key into it.
     */
    private Map<String, TenantInfo> tenants = new HashMap<>();
    private List<String> ignoredPaths = new ArrayList<>();

    /**
     * Overwrites the shared static key when the bean is injected, so the header name read by
     * TenantInterceptor comes from configuration, with tenantprefix as the fallback.
     */
    @Value("${sip.tenant-prefix-key:tenantprefix}")
    public void setTenantPrefixKey(String tenantPrefixKey) {
        TENANT_PREFIX_KEY = tenantPrefixKey;
    }
    /**
     * 获得租户信息，参数为空时返回全部租户（按租户ID排序）
     *
     * @param tenantsPrefixList 租户前缀列表
     * @return List<TenantInfo>
     */
    public List<TenantInfo> getTenantInfos(List<String> tenantsPrefixList) {
        // A null or empty list returns every tenant sorted by tenantId. A tenant with a null
        // tenantId makes the comparator throw.
        if (CollUtil.isEmpty(tenantsPrefixList)) {
            tenants.forEach((k, v) -> v.setTenantPrefix(k));
            return tenants.values().stream().sorted(Comparator.comparing(TenantInfo::getTenantId)).collect(Collectors.toList());
        }

        // Prefixes not in the map are dropped and the request order is kept, e.g. [a, x, b] with
        // no x configured gives [a, b].
        return tenantsPrefixList.stream()
                .map(item -> {
                    TenantInfo tenantInfo = tenants.get(item);
                    if (tenantInfo != null) {
                        tenantInfo.setTenantPrefix(item);
                    }
                    return tenantInfo;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    public TenantInfo checkTenantPrefix(String tenantPrefix) {
        // When tenancy is off, null is returned whatever the header holds.
        if (!tenantsEnabled) {
            return null;
        }
        if (StringUtils.isNotBlank(tenantPrefix)) {
            // tenantPrefix校验
            if (getTenants().containsKey(tenantPrefix)) {
                return getTenants().get(tenantPrefix);
            } else {
                throw new IllegalArgumentException("Tenant prefix " + tenantPrefix + " not found in tenants.properties");
            }
        } else {
            // 未传tenantPrefix且只有一个租户时，使用该租户
            if (getTenants().size() == 1) {
                return getTenants().values().iterator().next();
            } else {
                throw new IllegalArgumentException("Tenant prefix cannot be empty");
            }
        }
    }

    public boolean checkIsDefaultTenant(String tenantPrefix) {
        // equals is called on defaultTenant, so a null argument returns false.
        return defaultTenant.equals(tenantPrefix);
    }
}
