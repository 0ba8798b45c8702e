/*
 * Extends the sales promotion activity DTO for the detail response, adding the document status
 * name and the budget rows. Because callSuper is true, equals and hashCode compare the inherited
 * DTO fields as well as these two.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.tpm.activity.dto.SalesPromotionActivityDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 描述 : 动销活动详情返回值
 */
@EqualsAndHashCode(callSuper = true)
@Schema(title = "动销活动详情返回值")
@Data
public class SalesPromotionActivityDetailVO extends SalesPromotionActivityDTO {
    @Schema(title = "单据状态名称")
    private String statusName;

    /**
     * One entry per budget record linked to the activity, reusing the common budget info VO.
     */
    @Schema(title = "预算信息列表")
    private List<CommonActivityBudgetInfoVO> budgetInfoList;
}
