/*
 * Holds one combination of budget dimension codes along with its allocation and control dimension
 * ids. getKeyForOccupy turns the six codes into a single string, so that combinations can be
 * matched or grouped when budget is occupied.
 */
package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Data;

/**
 * 预算维度组合 VO
 */
@Data
public class BudgetDimensionPairVO {
    /**
     * 预算归属编码
     */
    @Schema(title = "预算归属编码")
    private String budgetOwnerCode;

    /**
     * 渠道编码
     */
    @Schema(title = "渠道编码")
    private String channelCode;

    /**
     * 预算科目编码
     */
    @Schema(title = "预算科目编码")
    private String budgetTypeCode;

    /**
     * 费用科目编码
     */
    @Schema(title = "费用科目编码")
    private String expenseTypeCode;

    /**
     * 产品系列编码
     */
    @Schema(title = "产品系列编码")
    private String materialSeriesCode;

    /**
     * 费用年月，格式 yyyyMM
     */
    @Schema(title = "费用年月，格式 yyyyMM")
    private String expenseYearMonth;

    /**
     * 分配维度 ID
     */
    @Schema(title = "分配维度 ID")
    private Long allocationDimensionId;

    /**
     * 控制维度 ID
     */
    @Schema(title = "控制维度 ID")
    private Long controlDimensionId;

    /**
     * 占用用的维度组合 key，各编码以 "_" 连接，空值记为空串
     */
    public String getKeyForOccupy() {

        // The capacity of 6 matches the six codes joined below. The two dimension ids are never
        // part of the key.
        List<String> parts = new ArrayList<>(6);

        // A null code becomes an empty string, so it still takes up a slot and the key always has
        // five "_" separators. For example, owner "A", channel null, budget type "T", expense type
        // "E", series null and year-month "YM" give "A__T_E__YM".
        parts.add(Objects.toString(budgetOwnerCode, ""));
        parts.add(Objects.toString(channelCode, ""));
        parts.add(Objects.toString(budgetTypeCode, ""));
        parts.add(Objects.toString(expenseTypeCode, ""));
        parts.add(Objects.toString(materialSeriesCode, ""));
        parts.add(Objects.toString(expenseYearMonth, ""));

        // Codes are joined with "_" in a fixed order: owner, channel, budget type, expense type,
        // series, then year-month. Changing this order changes every key.
        return String.join("_", parts);
    }
}
