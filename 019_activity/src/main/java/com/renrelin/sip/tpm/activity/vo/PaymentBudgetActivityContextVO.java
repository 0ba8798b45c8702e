/*
 * Carries the activity and plan codes and names for a write-off that draws on budget, plus a
 * special-fund flag; as a Boolean wrapper the flag may be null, and Lombok names its getter
 * getIsSpecialFund.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "核销占预算活动上下文")
public class PaymentBudgetActivityContextVO {

    /**
     * 活动编码
     */
    @Schema(title = "活动编码")
    private String activityCode;

    /**
     * 活动名称
     */
    @Schema(title = "活动名称")
    private String activityName;

    /**
     * 方案编码
     */
    @Schema(title = "方案编码")
    private String projectCode;

    /**
     * 方案名称
     */
    @Schema(title = "方案名称")
    private String projectName;

    /**
     * 是否专项方案预算
     */
    @Schema(title = "是否专项方案预算")
    private Boolean isSpecialFund;
}
