/*
 * Holds filters for closure amount ceiling settings, covering both formal and historical ceilings,
 * which the isHistory flag tells apart.
 */
package com.renrelin.sip.closure.dto.query;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description 活动正式结案金额上限/历史结案金额上限查询条件
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClosureActivityCeilSettingQuery {

    /**
     * Expense types can be filtered by one code or by a list of codes, and the ceiling amount is
     * held as a string, not a number.
     */
    @Schema(title = "BudgetOwner编码")
    private String budgetOwnerCode;
    /**
     * 费用科目编码
     */
    @Schema(title = "费用科目编码")
    private String expenseTypeCode;
    /**
     * 费用科目编码
     */
    @Schema(title = "费用科目编码")
    private List<String> expenseTypeCodeList;
    /**
     * 状态
     */
    @Schema(title = "状态")
    private String status;
    /**
     * 结案金额上限
     */
    @Schema(title = "结案金额上限")
    private String maximumClosureAmount;

    /**
     * 是否历史
     */
    @Schema(title = "是否历史")
    private Integer isHistory;

}
