/*
 * Binds the sys-log.* settings to fields through @Value, with Lombok generating accessors and
 * equality. Only table-name has no default, so the application fails to start when it is unset.
 */
package com.renrelin.sip.config;

import com.renrelin.sip.enums.InsertWay;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Data
@Component
public class SysLogProperties {

    @Value("${sys-log.insert-way:Mapper}")
    private InsertWay insertWay;

    /**
     * 日志表所在的数据库名，默认为空
     */
    @Value("${sys-log.database-name:}")
    private String databaseName;

    /**
     * 日志表的名称
     */
    @Value("${sys-log.table-name}")
    private String tableName;

    /**
     * 日志表按时间命名的格式，默认为空
     */
    @Value("${sys-log.table-format:}")
    private String tableFormat;
}
