/*
 * Holds one project's budget check for a batch application: the planned amount, the amount already
 * occupied excluding this request, the amount applied now, an overspend flag kept as a string, and
 * the residual balance after approval.
 */
package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ProjectBudgetUsageBatchVO {

    @Schema(title = "专项项目号")
    private String projectCode;

    @Schema(title = "专项名称")
    private String projectName;

    @Schema(title = "专项预算组织")
    private String hierarchyCode;

    @Schema(title = "专项预算组织")
    private String hierarchyName;

    @Schema(title = "专项申请预算金额")
    private BigDecimal planTs;

    @Schema(title = "已占用金额(不包括本次)")
    private BigDecimal occupyTs;

    @Schema(title = "本次申请金额")
    private BigDecimal applyTs;

    @Schema(title = "本次申请是否超支")
    private String isOverspend;

    @Schema(title = "通过后本次后预算余额")
    private BigDecimal residualTs;

}
