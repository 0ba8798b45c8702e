package com.renrelin.sip.tpm.budget.domain.forecastGs.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * @description 预算 gs 数据实体
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
@TableName("budget_forecast_actual_gs")
public class BudgetForecastActualGs extends BaseEntity implements Serializable {

    /**
     * 数据来源
     */
    private Integer sourceType;

    /**
     * 预算分配维度的id
     */
    private Long allocationDimensionId;

    /**
     * 年月
     */
    private Integer yearMonth;

    /**
     * gs 金额
     */
    private BigDecimal gs;
}
