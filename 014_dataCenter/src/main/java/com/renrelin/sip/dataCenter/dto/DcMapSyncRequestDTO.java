/*
 * Carries the input for a dc_map administrative-division sync: the division code to start from and
 * how many levels to fetch.
 */
package com.renrelin.sip.dataCenter.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * dc_map 行政区划同步请求
 */
@Data
@Schema(title = "dc_map行政区划同步请求")
public class DcMapSyncRequestDTO implements Serializable {

    @Schema(title = "行政区划编码，为空时同步省级数据")
    private String code;

    @Schema(title = "获取层级，1=仅本级，2=两级，3=三级；默认3")
    private Integer maxLevel;
}
