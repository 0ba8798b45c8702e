/*
 * Carries one row of budget data received from an external source: version, scenario, year,
 * period, entity, project, product, customer, a spare dimension, commitment item and an amount. It
 * is a plain Lombok @Data bean with generated accessors and no logic.
 */
package com.renrelin.sip.tpm.budget.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 外部预算明细行。
 */
@Schema(title = "外部预算明细")
@Data
public class ExternalBudgetSyncItemDTO {

    @Schema(title = "行号")
    private String rowNo;

    @Schema(title = "版本ID")
    private String versionId;

    @Schema(title = "场景ID")
    private String scenariosId;

    @Schema(title = "年度ID")
    private String yearId;

    @Schema(title = "年度")
    private String year;

    @Schema(title = "期间ID")
    private String timePeriodId;

    @Schema(title = "期间")
    private String timePeriod;

    @Schema(title = "实体ID")
    private String entityId;

    @Schema(title = "项目ID")
    private String projectId;

    @Schema(title = "产品ID")
    private String productId;

    @Schema(title = "客户ID")
    private String customerId;

    @Schema(title = "备用维度2 ID")
    private String spare2Id;

    @Schema(title = "承诺项ID")
    private String commitmentItemId;

    @Schema(title = "承诺项")
    private String commitmentItem;

    /**
     * BigDecimal keeps the amount exact. A missing amount stays null rather than becoming zero.
     */
    @Schema(title = "金额")
    private BigDecimal amount;
}
