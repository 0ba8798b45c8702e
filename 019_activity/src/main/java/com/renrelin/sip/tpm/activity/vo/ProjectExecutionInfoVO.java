/*
 * Execution figures for one activity under a plan item: applied, closure, payment and release
 * amounts, each with and without tax, plus dates, status and applicant. Besides the JSON fields,
 * getRow flattens the record into the fixed column order of an export. @JsonIgnore keeps that row
 * out of the serialized JSON.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import lombok.Data;

/**
 * 方案执行信息：方案明细下各活动的申请、结案、核销、释放金额
 */
@Data
@Schema(title = "方案执行信息")
public class ProjectExecutionInfoVO {

    @Schema(title = "方案明细行号")
    private String projectItemCode;

    @Schema(title = "方案类型(费用科目)")
    private String expenseTypeName;

    @Schema(title = "活动编号")
    private String activityCode;

    @Schema(title = "活动名称")
    private String activityName;

    @Schema(title = "活动明细行号")
    private String activityItemCode;

    /**
     * 同一方案明细、同一活动合并后的全部活动明细行号
     */
    @Schema(title = "活动明细行号(合并)")
    private List<String> activityItemCodes;

    @Schema(title = "活动申请金额(含税)")
    private BigDecimal amountWithTax;

    @Schema(title = "活动申请金额(未税)")
    private BigDecimal amountWithoutTax;

    @Schema(title = "结案金额(含税)")
    private BigDecimal closureAmountWithTax;

    @Schema(title = "结案金额(未税)")
    private BigDecimal closureAmountWithoutTax;

    @Schema(title = "核销金额(含税)")
    private BigDecimal paymentAmountWithTax;

    @Schema(title = "核销金额(未税)")
    private BigDecimal paymentAmountWithoutTax;

    @Schema(title = "释放金额(含税)")
    private BigDecimal releaseAmountWithTax;

    @Schema(title = "释放金额(未税)")
    private BigDecimal releaseAmountWithoutTax;

    @Schema(title = "活动开始时间")
    private LocalDate activityStartDate;

    @Schema(title = "活动结束时间")
    private LocalDate activityEndDate;

    @Schema(title = "活动状态")
    private String status;

    @Schema(title = "活动状态名称")
    private String statusName;

    @Schema(title = "申请人")
    private String applyUserName;

    @Schema(title = "申请时间")
    private LocalDateTime applyTime;

    /**
     * 导出行，列顺序与“项目执行信息”导出表头一致
     */
    @JsonIgnore
    public List<Object> getRow() {
        // Yields 17 values and leaves out activityItemCode, activityItemCodes and the status code.
        // Dates become yyyy-MM-dd text and the apply time becomes yyyy-MM-dd HH:mm:ss text. A null
        // date or time stays null instead of throwing, and amounts pass through as BigDecimal. The
        // list from Arrays.asList is fixed-size, so adding to it throws.
        return Arrays.asList(projectItemCode, expenseTypeName, activityCode, activityName,
                amountWithTax, amountWithoutTax,
                closureAmountWithTax, closureAmountWithoutTax,
                paymentAmountWithTax, paymentAmountWithoutTax,
                releaseAmountWithTax, releaseAmountWithoutTax,
                activityStartDate == null ? null : activityStartDate.toString(),
                activityEndDate == null ? null : activityEndDate.toString(),
                statusName, applyUserName,
                applyTime == null ? null : applyTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
    }
}
