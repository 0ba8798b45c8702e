/*
 * Holds one calendar day's record, combining natural date parts, fiscal-period codes and
 * descriptions, a holiday flag, audit and tenant fields, and six reserved text fields. Lombok
 * generates the accessors, and getFiscalYearMonth joins the fiscal year and month codes into one
 * integer.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;

@Data
public class CalendarVO implements Serializable {

    @Schema(title = "id")
    private Long id;

    @Schema(title = "年份")
    private Integer year;

    @Schema(title = "月份")
    private Integer month;

    @Schema(title = "日")
    private Integer day;

    @Schema(title = "自然半年")
    private Integer halfYear;

    @Schema(title = "自然季")
    private Integer quarter;

    @Schema(title = "自然周")
    private Integer week;

    @Schema(title = "日期")
    private LocalDate date;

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

    @Schema(title = "本月第几周")
    private String weekByMonth;

    @Schema(title = "财务月的第几周")
    private String fiscalWeekByMonth;

    @Schema(title = "是否假期")
    private Integer holidayOrNot;

    @Schema(title = "创建人ID")
    private Long createdUserId;

    @Schema(title = "创建人名称")
    private String createdUserName;

    @Schema(title = "创建时间")
    private LocalDateTime createdTime;

    @Schema(title = "更新人ID")
    private Long lastModifiedUserId;

    @Schema(title = "更新人ID")
    private String lastModifiedUserName;

    @Schema(title = "更新时间")
    private LocalDateTime lastModifiedTime;

    @Schema(title = "租户id")
    private Long tenantId;

    @Schema(title = "预留字段1")
    private String otherField1;

    @Schema(title = "预留字段2")
    private String otherField2;

    @Schema(title = "预留字段3")
    private String otherField3;

    @Schema(title = "预留字段4")
    private String otherField4;

    @Schema(title = "预留字段5")
    private String otherField5;

    @Schema(title = "预留字段6")
    private String otherField6;

    // Fiscal year code followed by the two-digit fiscal month, e.g. 202403
    public Integer getFiscalYearMonth(){
        // Only a one-character month code gets a leading zero, so "7" becomes "07" while "12"
        // stays as is; a null fiscalMonthCode throws NullPointerException here.
        String month = this.fiscalMonthCode.length() == 1 ? "0"+fiscalMonthCode : fiscalMonthCode;
        // With year code "2023" and month "12" this parses "202312"; any non-digit text, a null
        // year code (appended as "null") or a result beyond the int range throws
        // NumberFormatException.
        return Integer.parseInt(this.fiscalYearCode+month);
    }
}
