/*
 * Data holder for extra activity warning values: limits, counts and string lists, with Lombok
 * generating accessors, equals, hashCode, toString, an empty constructor and an all-fields
 * constructor.
 */
package com.renrelin.sip.tpm.guideline.domain.activityWarnInfo.entity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 活动预警扩展 json信息
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(title = "活动预警扩展")
public class ActivityWarnExtraJson {
    /**
     * Field order fixes the parameter order of the Lombok all-args constructor, so reordering
     * fields silently shifts positional arguments.
     */
    @Schema(title = "折扣上限")
    private BigDecimal discountCeiling;
    @Schema(title = "连档间隔天数")
    private Integer intervalDays;
    @Schema(title = "活动周期上限天数")
    private Integer cycleDaysCeiling;
    @Schema(title = "重复活动次数")
    private Integer timesCeiling;
    @Schema(title = "控制维度")
    private List<String> controlKeys;
    @Schema(title = "相关活动code")
    private List<String> activityCodes;

    /**
     * Unlike the other fields it has no Schema title, and it is the last all-args constructor
     * parameter.
     */
    private BigDecimal comprehensivePercentage;
}
