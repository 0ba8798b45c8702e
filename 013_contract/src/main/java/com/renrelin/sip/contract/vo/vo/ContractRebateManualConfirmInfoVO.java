/*
 * Adds display names for three dictionary-coded fields to the inherited manual rebate confirmation
 * data. Equality and hash code compare only these three names and ignore the inherited fields.
 */
package com.renrelin.sip.contract.vo.vo;

import com.renrelin.sip.contract.dto.ContractRebateManualConfirmDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 返利人工确认信息展示VO
 *
 */
@Data@EqualsAndHashCode(callSuper = false)
public class ContractRebateManualConfirmInfoVO extends ContractRebateManualConfirmDTO {

    @Schema(title = "扣款频率/返利频率 字典值 contract_deduction_frequency 名称")
    private String deductionFrequencyName;

    @Schema(title = "返利人工确认状态  字典值 is_or_not 名称")
    private String manualConfirmName;

    @Schema(title = "字典值：calculationCondition 名称")
    private String calculationConditionName;
}
