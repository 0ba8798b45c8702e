/*
 * Holds one flat budget row: the dimension fields inherited from DimensionDTO plus project
 * identity, status, flags, the yearly planned TS amount and the year.
 */
package com.renrelin.sip.tpm.budget.dto;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equality includes the DimensionDTO fields. The Boolean flags can be null as well as true or
 * false. rowNum is stored as text while year is an Integer.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class BudgetOccupyTsInfoDTO extends DimensionDTO {

    /**
     * 虚拟业务对象code
     */
    private String activityCode;

    /**
     * 项目code
     */
    private String projectCode;

    /**
     * 额度是否通过专款支付 1是 0否
     */
    private Boolean isSpecialFund;

    /**
     * 项目状态
     */
    private String status;

    /**
     * 项目是否原版账
     */
    private Boolean isEnable;

    /**
     * 年度传播金额
     */
    private BigDecimal planTs;

    /**
     * 预算占用行数
     */
    private String rowNum;

    /**
     * 年度
     */
    private Integer year;

}
