/*
 * Plain data holder for one project detail line, carrying its expense type, activity,
 * tax-inclusive amount and application details; Lombok @Data generates its accessors, equals,
 * hashCode and toString.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ProjectActivityVO {
    /**
     * Links the row to its project; unlike the other fields it has no schema title.
     */
    private Long projectId;

    /**
     * 方案明细行号
     */
    @Schema(title="方案明细行号")
    private Integer projectItemIndex;

    /**
     * 费用科目详细
     */
    @Schema(title="费用科目code")
    private String expenseTypeCode;
    @Schema(title="费用科目name")
    private String expenseTypeName;

    /**
     * 活动
     */
    @Schema(title="活动code")
    private String activityCode;
    @Schema(title="活动name")
    private String activityName;

    /**
     * 含税金额
     */
    @Schema(title="含税金额")
    private BigDecimal amountWithTax;

    @Schema(title="申请金额")
    private BigDecimal applyAmount;

    @Schema(title="申请人")
    private String applyUserName;

    /**
     * Kept as a String, not a date type, so its format is whatever the producer writes.
     */
    @Schema(title="申请时间e")
    private String applyTime;
}
