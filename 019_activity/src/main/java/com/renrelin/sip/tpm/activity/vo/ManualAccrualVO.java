/*
 * Carries one manual accrual record as a mutable value object; Lombok generates its accessors,
 * equality, hash code and text form, and the OpenAPI schema titles describe each field.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.model.BaseOtherFieldVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code also compare the fields inherited from the base class, so two records
 * with the same own fields but different inherited values are not equal.
 */
@Schema(title = "手工预提VO")
@Data
@EqualsAndHashCode(callSuper = true)
public class ManualAccrualVO extends BaseOtherFieldVO {
    /**
     * This schema entry has no title, so the API description shows only the field name.
     */
    @Schema
    private Long id;

    @Schema(title = "系统编码")
    private String accrualCode;

    @Schema(title = "预提财务月")
    private Integer financialMonth;

    @Schema(title = "组织层级一")
    private String hierarchyL1;

    @Schema(title = "组织层级二")
    private String hierarchyL2;

    @Schema(title = "组织层级三")
    private String hierarchyL3;

    @Schema(title = "客户代码")
    private String customerCode;

    @Schema(title = "客户名称")
    private String customerName;

    @Schema(title = "费用大类")
    private String expenseL1;

    @Schema(title = "费用类别")
    private String expenseL2;

    @Schema(title = "费用科目")
    private String expenseL3;

    @Schema(title = "预提科目")
    private String accrualAccount;

    @Schema(title = "物料编码")
    private String materielCode;

    @Schema(title = "物料名称")
    private String materielName;

    @Schema(title = "活动预估开始时间")
    private LocalDate activityStartDate;

    /**
     * BigDecimal keeps the amount as an exact decimal, and equality also compares scale: 10.0 and
     * 10.00 differ.
     */
    @Schema(title = "预提金额")
    private BigDecimal accrualAmount;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "状态名称")
    private String statusName;

    @Schema(title = "申请原因")
    private String applyMessage;

    @Schema(title = "申请人")
    private String applyUser;

    @Schema(title = "申请时间")
    private LocalDateTime applyTime;

    @Schema(title = "发送时间")
    private LocalDateTime sentTime;

    @Schema(title = "折扣类型")
    private String conditionType;

    @Schema(title = "glAccount")
    private String glAccount;

    @Schema(title = "活动预估结束时间")
    private LocalDate activityEndDate;
}
