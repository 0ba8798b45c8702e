/*
 * A Lombok @Data row for batch budget usage, keyed by time, organization, budget subject, product
 * series and channel. Each key is held as both a code and a name, alongside total, used, in-flight
 * and current amounts.
 */
package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Lombok derives accessor names from the field names, so budget_subject and material_series get
 * getBudget_subject and getMaterial_series. Renaming these fields changes the methods that callers
 * use. Per its schema title, pending excludes the current request, which is carried separately in
 * currentApply.
 */
@Data
public class BudgetUsageBatchVO {
    /**
     * 时间
     */
    @Schema(title = "时间")
    private String time;

    /**
     * 组织编码
     */
    @Schema(title = "组织编码")
    private String hierarchyCode;

    /**
     * 组织名称
     */
    @Schema(title = "组织名称")
    private String hierarchy;

    /**
     * 预算科目编码
     */
    @Schema(title = "预算科目编码")
    private String budgetTypeCode;

    /**
     * 预算科目名称
     */
    @Schema(title = "预算科目名称")
    private String budget_subject;

    /**
     * 产品系列编码
     */
    @Schema(title = "产品系列编码")
    private String materialSeriesCode;

    /**
     * 产品系列名称
     */
    @Schema(title = "产品系列名称")
    private String material_series;

    /**
     * 渠道编码
     */
    @Schema(title = "渠道编码")
    private String channelCode;

    /**
     * 渠道名称
     */
    @Schema(title = "渠道名称")
    private String channel;



    /**
     * 总预算
     */
    @Schema(title = "总预算")
    private BigDecimal total;

    /**
     * 已使用
     */
    @Schema(title = "已使用")
    private BigDecimal approved;

    /**
     * 在途申请
     */
    @Schema(title = "在途申请(不含本次)")
    private BigDecimal pending;

    /**
     * 本次申请
     */
    @Schema(title = "本次申请")
    private BigDecimal currentApply;

}
