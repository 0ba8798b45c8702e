package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 返利指标事业部映射表
 */
@Data
@TableName(value = "rebate_indicators_bu_mapping", autoResultMap = true)
@EqualsAndHashCode(callSuper = true)
public class RebateIndicatorsBuMapping extends BaseEntity {

    /**
     * 返利指标编码
     */
    private String rebateIndicatorsCode;
}
