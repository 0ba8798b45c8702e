/*
 * Carries one special project's budget usage for an API schema: the amounts and an overspend flag.
 * Lombok @Data generates the accessors, equals, hashCode and toString, and nothing here computes
 * or checks the amounts.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ProjectSpecialUsageVO {
    @Schema(title = "专项项目ID")
    private Long projectId;
    @Schema(title = "专项项目号")
    private String projectCode;
    @Schema(title = "专项名称")
    private String projectName;
    @Schema(title = "专项预算组织")
    private String hierarchyName;
    @Schema(title = "专项申请预算金额")
    private BigDecimal ts;
    @Schema(title = "已占用金额")
    private BigDecimal occupyTs;
    @Schema(title = "本次申请金额")
    private BigDecimal currentTs;
    /**
     * Boxed Boolean, so it stays null until set rather than defaulting to false.
     */
    @Schema(title = "是否超支")
    private Boolean isOverspend;
    @Schema(title = "通过本次后预算余额")
    private BigDecimal afterTs;
}
