/*
 * Switches the current thread's dynamic data source to the one a tenant names, and clears it
 * afterwards; a null tenant changes nothing.
 */
package com.renrelin.sip.utils;

import cn.hutool.json.JSONUtil;

import com.baomidou.dynamic.datasource.toolkit.DynamicDataSourceContextHolder;
import com.renrelin.sip.config.TenantInfo;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DataSourceUtil {

    private DataSourceUtil() {

    }

    public static void changeDataSource(TenantInfo tenantInfo) {
        if (tenantInfo != null) {
            DynamicDataSourceContextHolder.push(tenantInfo.getDataSource());
            log.debug("租户为:{}, 切换数据源成功", JSONUtil.toJsonStr(tenantInfo));
        }
    }

    public static void clearDataSource() {
        // Clears the whole holder rather than popping one entry, so nested switches are all undone
        // together.
        DynamicDataSourceContextHolder.clear();
    }

}
