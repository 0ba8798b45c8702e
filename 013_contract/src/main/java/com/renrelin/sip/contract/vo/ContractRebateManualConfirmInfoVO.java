/*
 * Detail row for a rebate manual-confirmation document. It extends the confirmation DTO with
 * display names for dictionary codes, a calculation-complete flag, per-detail amount, rate and
 * achieved flag, and the business zone. getGroupByDimension builds a single grouping key from
 * inherited fields, so rows can be bucketed by rebate, expense type, sold-to party, period,
 * frequency and rule remark.
 */
package com.renrelin.sip.contract.vo;

import com.renrelin.sip.contract.dto.ContractRebateManualConfirmDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @className: ContractRebateManualConfirmInfoVO
 * @description: 人工确认额 管理 单据详情实体
 */
@Data
@NoArgsConstructor
public class ContractRebateManualConfirmInfoVO extends ContractRebateManualConfirmDTO {

    @Schema(title = "扣款频率/返利频率 字典值 contract_deduction_frequency 名称")
    private String deductionFrequencyName;

    @Schema(title = "返利人工确认状态  字典值 is_or_not 名称")
    private String manualConfirmName;

    @Schema(title = "字典值：calculationCondition 名称")
    private String calculationConditionName;

    @Schema(title = "是否计算完成")
    private Boolean actualIsComplete;
    @Schema(title = "明细id")
    private Long rebateManualConfirmDetailId;

    private Integer rowIndex;

    @Schema(title = "是否计算完成名称")
    private String actualIsCompleteName;

    @Schema(title = "明细金额")
    private BigDecimal detailAchieveAmount;

    @Schema(title = "明细比例")
    private BigDecimal detailReachingRate;


    @Schema(title = "明细是否达成  字典值is_or_not Y/N")
    private String detailManualConfirm;

    @Schema(title = "业务单元")
    private String businessZoneName;

    /**
     * 获取分组维度字段，用于分组
     */
    public String getGroupByDimension() {
        // Joins the six inherited values in this fixed order with nothing between them. Two rows
        // fall into the same group only when the joined text is identical.
        return super.getRebateCode() +
                super.getExpenseTypeName() +
                super.getSoldToCode() +
                super.getYearMonth() +
                super.getDeductionFrequency() +
                super.getConfirmRulesRemark();
    }
}
