/*
 * Detail view of a budget transfer form: the common BudgetDetailInfoVO fields plus the transfer's
 * dimension rows. equals and hashCode include the inherited fields.
 */
package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 预算调剂详情VO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "预算调剂详情VO")
public class BudgetTransferInfoVO extends BudgetDetailInfoVO {

    @Schema(title = "调剂维度明细")
    private List<BudgetTransferDimensionVO> dimensionVOList;
}
