/*
 * Bundles four independent lists returned together for an activity type: CommonVO entries for
 * expense items and brands, plus typed rows for expense commitments and project budget dimensions.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.dataCenter.vo.CommonVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Schema(title = "活动类型预算品牌和财务预算项目返回结果")
@Data
public class ActivityTypeBudgetBrandFinanceVO {

    @Schema(title = "财务预算项目列表")
    private List<CommonVO> expenseItems;

    @Schema(title = "预算品牌列表")
    private List<CommonVO> budgetBrands;

    /**
     * This class does not link these entries to the expenseItems list.
     */
    @Schema(title = "财务预算项目与承诺项目对应列表")
    private List<ExpenseCommitmentVO> expenseCommitments;

    @Schema(title = "方案条款预算维度列表")
    private List<ProjectBudgetItemVO> projectBudgetItems;


}
