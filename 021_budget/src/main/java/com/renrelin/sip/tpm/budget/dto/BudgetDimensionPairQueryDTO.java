/*
 * Groups code lists for budget owner, channel, budget subject, expense subject, product series and
 * expense month, used to query budget dimension combinations. Lombok @Data supplies the accessors,
 * and no list has a default, so an unset list stays null.
 */
package com.renrelin.sip.tpm.budget.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 查询预算维度组合对象
 *
 */
@Data
public class BudgetDimensionPairQueryDTO {

    @Schema(title = "预算归属编码列表")
    private List<String> budgetOwnerCodeList;
    @Schema(title = "渠道编码列表")
    private List<String> channelCodeList;
    @Schema(title = "预算科目编码列表")
    private List<String> budgetTypeCodeList;
    @Schema(title = "费用科目编码列表")
    private List<String> expenseTypeCodeList;
    @Schema(title = "产品系列编码列表")
    private List<String> materialSeriesCodeList;
    @Schema(title = "费用年月列表，格式 yyyyMM")
    private List<String> expenseYearMonthList;

}
