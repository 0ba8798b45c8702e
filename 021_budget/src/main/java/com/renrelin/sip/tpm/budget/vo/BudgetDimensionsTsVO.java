/*
 * Carries one fiscal month's budget consumption for a dimension, with Lombok generating accessors,
 * equality, toString and constructors around the ts, gs, control and limit amounts.
 */
package com.renrelin.sip.tpm.budget.vo;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * @Description 预算维度消耗
 **/
@Getter
@Setter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class BudgetDimensionsTsVO {

    private String fiscalMonth;
    private String fiscalMonthName;
    private BigDecimal ts;
    private BigDecimal ratio;
    private Long gsId;
    private BigDecimal gs;
    private BigDecimal controlTs;
    private BigDecimal controlOccupyTs;
    private BigDecimal minTs;
    private BigDecimal modifiedTs;

    /**
     * Sets only the month code, month name and ts; every other field stays null.
     */
    public BudgetDimensionsTsVO(String fiscalMonth, String fiscalMonthName, BigDecimal ts) {
        this.fiscalMonth = fiscalMonth;
        this.fiscalMonthName = fiscalMonthName;
        this.ts = ts;
    }


    // a missing value counts as zero
    public BigDecimal getTs() {
        // Because this getter is written by hand, Lombok does not generate its own getTs.
        return Optional.ofNullable(ts).orElse(BigDecimal.ZERO);
    }

}
