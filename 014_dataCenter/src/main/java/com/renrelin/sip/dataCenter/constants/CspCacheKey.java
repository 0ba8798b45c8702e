/*
 * Builds tenant-scoped cache keys for four kinds of CSP metadata by appending a tenant prefix to a
 * fixed namespace string. The class holds no state and cannot be instantiated.
 */
package com.renrelin.sip.dataCenter.constants;

import cn.hutool.core.util.StrUtil;

/**
 * CSP 缓存 key 的统一命名模块。
 * <p>
 * 当前 key 是按租户前缀区分的元数据缓存，租户前缀为空时使用默认前缀。
 */
public final class CspCacheKey {

    public static final String CUSTOMER_METADATA_PREFIX = "GLOBAL-CACHE:CSP:CUSTOMER:METADATA:";

    public static final String SUB_CUSTOMER_TYPE_METADATA_PREFIX = "GLOBAL-CACHE:CSP:SUB_CUSTOMER:TYPE:METADATA:";

    public static final String STORE_TYPE_METADATA_PREFIX = "GLOBAL-CACHE:CSP:STORE:TYPE:METADATA:";

    public static final String STORE_SUB_TYPE_METADATA_PREFIX = "GLOBAL-CACHE:CSP:STORE:SUB_TYPE:METADATA:";

    /**
     * Used when the tenant prefix is null, empty or whitespace only, so such callers share one key
     * per kind with a tenant whose prefix is literally default.
     */
    private static final String DEFAULT_TENANT_PREFIX = "default";

    private CspCacheKey() {
    }

    /**
     * 客户元数据缓存 key，按租户隔离。
     */
    public static String customerMetadata(String tenantPrefix) {
        // Example: null or "  " yields GLOBAL-CACHE:CSP:CUSTOMER:METADATA:default, while " t1"
        // keeps its leading space because non-blank input is not trimmed.
        return CUSTOMER_METADATA_PREFIX + StrUtil.blankToDefault(tenantPrefix, DEFAULT_TENANT_PREFIX);
    }

    /**
     * 下级客户类型元数据缓存 key，按租户隔离。
     */
    public static String subCustomerTypeMetadata(String tenantPrefix) {
        return SUB_CUSTOMER_TYPE_METADATA_PREFIX + StrUtil.blankToDefault(tenantPrefix, DEFAULT_TENANT_PREFIX);
    }

    /**
     * 门店类型元数据缓存 key，按租户隔离。
     */
    public static String storeTypeMetadata(String tenantPrefix) {
        return STORE_TYPE_METADATA_PREFIX + StrUtil.blankToDefault(tenantPrefix, DEFAULT_TENANT_PREFIX);
    }

    /**
     * 门店子类型元数据缓存 key，按租户隔离。
     */
    public static String storeSubTypeMetadata(String tenantPrefix) {
        return STORE_SUB_TYPE_METADATA_PREFIX + StrUtil.blankToDefault(tenantPrefix, DEFAULT_TENANT_PREFIX);
    }
}
