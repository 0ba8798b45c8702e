package com.renrelin.sip.tpm.guideline.domain.guideline.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 推广简章明细
 */
@Data
@TableName("promotion_guideline_detail_expense_type")
@EqualsAndHashCode(callSuper = true)
public class PromotionGuidelineDetailExpenseType extends BaseEntity {

    /**
     * 推广简章明细表id
     */
    private Long guidelineDetailId;

    /**
     * 费用类型code
     */
    private String expenseTypeCode;

    /**
     * 费用类型名称
     */
    private String expenseTypeName;

}
