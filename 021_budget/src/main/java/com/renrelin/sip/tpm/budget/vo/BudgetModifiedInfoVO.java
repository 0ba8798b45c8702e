/*
 * Detail view of a budget adjustment form: everything inherited from BudgetDetailInfoVO plus the
 * adjusted dimension rows, which BudgetModifiedApiServiceImpl.info fills in.
 */
package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 费用控制调整详情VO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "费用控制调整详情VO")
public class BudgetModifiedInfoVO extends BudgetDetailInfoVO {

    @Schema(title = "维度明细")
    private List<BudgetAppendTsVO> voList;
}
