package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 预算控制维度model
 */
@Data
@Schema(title = "活动预算维度返回实体")
public class BudgetControlKeyVO {
    /**
     * 活动编码
     */
    @Schema(title = "活动编码")
    private String activityCode;
    /**
     * 控制维度
     */
    @Schema(title = "控制维度")
    private String controlKey;
}
