/*
 * Holds one monthly share of a project item, keyed by project, item and hierarchy ids, with period
 * fields and tax-inclusive and tax-exclusive amounts; Lombok @Data generates accessors, equals and
 * hashCode.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * @Description: 项目条款拆分月
 */
@Data
public class ProjectItemSplitMonthVO  {

    private Long id;

    private Long projectId;

    @Schema(title = "条款id")
    private Long itemId;

    @Schema(title = "project_item_hierarchy_id")
    private Long itemHierarchyId;

    private Integer yearMonth;
    /**
     * 年份
     */
    private Integer fiscalYear;
    /**
     * 周期
     */
    private Integer fiscalQuarter;

    @Schema(title = "含税金额")
    private BigDecimal amountWithTax;

    @Schema(title = "未税金额")
    private BigDecimal amountWithoutTax;

    private LocalDate day;

    @Schema(title = "税")
    @NotNull(message = "税不能为空")
    private BigDecimal taxRate;
}
