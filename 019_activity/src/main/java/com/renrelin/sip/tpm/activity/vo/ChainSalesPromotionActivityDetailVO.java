/*
 * Extends the chain sales promotion activity DTO with what a detail response adds: a readable
 * status name and a list of budget info entries.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.tpm.activity.dto.ChainSalesPromotionActivityDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Because callSuper is true, equals and hashCode compare the inherited DTO fields as well as these
 * two.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "连锁动销活动详情返回值")
public class ChainSalesPromotionActivityDetailVO extends ChainSalesPromotionActivityDTO {

    @Schema(title = "单据状态名称")
    private String statusName;
    @Schema(title = "预算信息列表")
    private List<CommonActivityBudgetInfoVO> budgetInfoList;
}
