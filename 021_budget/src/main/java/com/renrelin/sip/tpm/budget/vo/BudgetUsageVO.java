/*
 * A Lombok @Data summary of budget usage for one date, organization and budget subject. It holds
 * amounts as BigDecimal and the after-approval ratio and baseline as strings.
 */
package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Here pending includes the current request, unlike BudgetUsageBatchVO, so adding currentApply to
 * it would count that request twice.
 */
@Data
public class BudgetUsageVO {
    /**
     * 时间
     */
    @Schema(title = "时间")
    private String date;

    /**
     * 组织名称
     */
    @Schema(title = "组织名称")
    private String deptName;

    /**
     * 预算科目名称
     */
    @Schema(title = "预算科目名称")
    private String budgetTypeName;

    /**
     * 总预算
     */
    @Schema(title = "总预算")
    private BigDecimal total;

    /**
     * 已申请
     */
    @Schema(title = "已申请")
    private BigDecimal approved;

    /**
     * 在途包含本次
     */
    @Schema(title = "在途包含本次")
    private BigDecimal pending;

    /**
     * 本次申请
     */
    @Schema(title = "本次申请")
    private BigDecimal currentApply;

    /**
     * 通过后费比
     */
    @Schema(title = "通过后费比")
    private String afterRatio;

    /**
     * 费比管控基线
     */
    @Schema(title = "费比管控基线")
    private String ratioBaseline;

    private BigDecimal gs;

    private BigDecimal allocationTs;



}
