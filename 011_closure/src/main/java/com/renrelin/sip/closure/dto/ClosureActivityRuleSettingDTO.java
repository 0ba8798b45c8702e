/*
 * Closure rule settings for one expense type code, holding plain values with Lombok-generated
 * accessors and no checks of its own.
 */
package com.renrelin.sip.closure.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

import lombok.Data;

@Data
public class ClosureActivityRuleSettingDTO {
    @Schema(title = "设置id")
    private Long id;
    @Schema(title = "费用科目编码")
    private String expenseTypeCode;
    /**
     * These flags are Integer wrappers, so an unset one stays null; no default is assigned in this
     * class.
     */
    @Schema(title = "是否需要结案(默认为1)")
    private Integer needClosure;
    @Schema(title = "是否一次性结案")
    private Integer disposableClosure;
    @Schema(title = "是否自动结案")
    private Integer autoClosure;
    /**
     * A full Date timestamp is stored here.
     */
    @Schema(title = "每月固定日期")
    private Date monthlyDate;
    @Schema(title = "自动结案缓冲天数(活动结束N天后自动结案)")
    private Integer bufferDays;
    @Schema(title = "结案提醒(天数)")
    private Integer warnDays;
}
