/*
 * Holds the editable fields of one fiscal calendar entry (year-through-week codes and
 * descriptions, a holiday flag, audit fields and spare strings) as a serializable,
 * OpenAPI-documented request body.
 */
package com.renrelin.sip.dataCenter.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString over all fields, so adding a field
 * changes equality.
 */
@Data
@Schema(title = "日历DTO")
public class CalendarUpdateDTO implements Serializable {

    /**
     * The required flag only marks the OpenAPI schema; nothing here rejects a null id.
     */
    @Schema(title = "id", required = true)
    private Integer id;

    /**
     * Each fiscal level pairs a code with a description, stored independently without any
     * consistency check.
     */
    @Schema(title = "财年代码")
    private String fiscalYearCode;

    @Schema(title = "财年描述")
    private String fiscalYearDesc;

    @Schema(title = "财半年代码")
    private String fiscalHalfYearCode;

    @Schema(title = "财半年描述")
    private String fiscalHalfYearDesc;

    @Schema(title = "财季代码")
    private String fiscalQuarterCode;

    @Schema(title = "财季描述")
    private String fiscalQuarterDesc;

    @Schema(title = "财月代码")
    private String fiscalMonthCode;

    @Schema(title = "财月描述")
    private String fiscalMonthDesc;

    @Schema(title = "财周代码")
    private String fiscalWeekCode;

    @Schema(title = "财周描述")
    private String fiscalWeekDesc;

    @Schema(title = "是否假期")
    private Integer holidayOrNot;

    @Schema(title = "更新人ID")
    private Long lastModifiedUserId;

    @Schema(title = "更新人ID")
    private String lastModifiedUserName;

    /**
     * LocalDateTime carries no zone, so callers must agree on one.
     */
    @Schema(title = "更新时间")
    private java.time.LocalDateTime lastModifiedTime;

    /**
     * 预留字段1
     */
    @Schema(title = "预留字段1")
    private String otherField1;

    /**
     * 预留字段2
     */
    @Schema(title = "预留字段2")
    private String otherField2;

    /**
     * 预留字段3
     */
    @Schema(title = "预留字段3")
    private String otherField3;

    /**
     * 预留字段4
     */
    @Schema(title = "预留字段4")
    private String otherField4;

    /**
     * 预留字段5
     */
    @Schema(title = "预留字段5")
    private String otherField5;

    /**
     * 预留字段6
     */
    @Schema(title = "预留字段6")
    private String otherField6;
}
