/*
 * Binds the sip.business-list properties into a map from business type to that type's document
 * table, approval table and business code column. getTable is a plain map lookup, so a type with
 * no entry gives null and callers must check for it.
 */
package com.renrelin.sip.config;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 业务单据表配置，按业务类型配置单据表、审批表与业务编码字段，例如：
 * sip.business-list.tables.activity.table-name=activity_info
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "sip.business-list")
public class BusinessListProperties {

    /**
     * 业务类型 -> 业务单据表
     */
    private Map<String, BusinessTable> tables = new HashMap<>();

    /**
     * 获取业务类型对应的单据表配置，未配置时为 null
     *
     * @param businessType 业务类型
     */
    public BusinessTable getTable(String businessType) {
        return tables.get(businessType);
    }

    @Data
    public static class BusinessTable {
        /**
         * 单据表名
         */
        private String tableName;
        /**
         * 审批信息所在表名
         */
        private String approvalTableName;
        /**
         * 业务编码字段名
         */
        private String businessCodeField;
    }
}
