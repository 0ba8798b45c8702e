/*
 * Holds one tenant's settings as bound from configuration; the prefix field is filled from its map
 * key by TenantsProperties before the interceptor hands the object to the data source switch.
 */
package com.renrelin.sip.config;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

import org.springframework.format.annotation.DateTimeFormat;

@Getter
@Setter
public class TenantInfo {

    private String tenantPrefix;
    private Long tenantId;
    private String tenantName;
    private String tenantDesc;
    private Integer tenantType;
    private Integer tenantStatus;
    /**
     * Text bound into createTime must match the year-month-day, 24-hour time pattern.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime createTime;

    private String dataSource;
    private Long appInstanceId;
    private Long businessZoneId;
}
