package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 返利指标费用类型映射表
 */
@Data
@TableName(value = "rebate_indicators_expense_type_mapping", autoResultMap = true)
@EqualsAndHashCode(callSuper = true)
public class RebateIndicatorsExpenseTypeMapping extends BaseEntity {

    /**
     * 返利指标编码
     */
    private String rebateIndicatorsCode;

    /**
     * 默认会计科目+费用类型 唯一编码
     */
    private String expenseTypeCode;


}
