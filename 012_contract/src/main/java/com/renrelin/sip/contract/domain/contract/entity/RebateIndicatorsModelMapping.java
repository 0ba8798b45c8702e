package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 返利指标人工确认模板映射表
 */
@Data
@TableName(value = "rebate_indicators_model_mapping", autoResultMap = true)
@EqualsAndHashCode(callSuper = true)
public class RebateIndicatorsModelMapping extends BaseEntity {

    /**
     * 返利指标编码
     */
    private String rebateIndicatorsCode;

    /**
     * 人工确认金额模版编码
     */
    private String rebateManualConfirmModelCode;

}
