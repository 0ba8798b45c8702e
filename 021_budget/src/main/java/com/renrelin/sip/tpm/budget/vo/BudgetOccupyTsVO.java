/*
 * One row of occupied budget: an optional activity code, the hierarchy code and the occupied
 * amount as an exact BigDecimal.
 */
package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 预算占用明细
 */
@Data
@Schema(title = "预算占用明细")
public class BudgetOccupyTsVO {

    @Schema(title = "活动编码，为空表示方案本身的控制金额")
    private String activityCode;

    @Schema(title = "组织层级编码")
    private String hierarchyCode;

    @Schema(title = "占用金额")
    private BigDecimal planTs;
}
