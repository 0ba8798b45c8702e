/*
 * Holds one month's share of an activity amount, both with and without tax, with the settled,
 * released and remaining amounts. Lombok generates the plain accessors. The three explicit getters
 * take their place to derive a month label from yearMonth and to compute remaining amounts when
 * none was set.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(title = "活动金额按月拆分对象")
public class TsSplitByDateVO {
    @Schema(title ="月份名称" )
    private String monthLabel;
    /**
     * getMonthLabel reads the month from the characters after the first four, so the value is
     * expected to be four year digits followed by the month.
     */
    @Schema(title ="月份" )
    private String yearMonth;

    @Schema(title ="含税金额" )
    private BigDecimal tsWithTax;

    @Schema(title ="未税金额" )
    private BigDecimal tsWithoutTax;

    @Schema(title ="已结案金额含税" )
    private BigDecimal conclusionAmountWithTax;

    @Schema(title ="已结案金额不含税" )
    private BigDecimal conclusionAmountWithoutTax;

    @Schema(title ="剩余可结案金额含税" )
    private BigDecimal residueConclusionAmountWithTax;

    @Schema(title ="剩余可结案金额不含税" )
    private BigDecimal residueConclusionAmountWithoutTax;

    @Schema(title ="已释放金额含税" )
    private BigDecimal releaseConclusionAmountWithTax;

    @Schema(title ="已释放金额不含税" )
    private BigDecimal releaseConclusionAmountWithoutTax;

    /**
     * A blank label is built from yearMonth with one leading zero dropped, so "202403" gives "3月"
     * and "202411" gives "11月". yearMonth must then be non-null and at least four characters long,
     * or substring throws.
     */
    public String getMonthLabel() {
        if (StringUtils.isBlank(monthLabel)){
            String month = yearMonth.substring(4);
            if (month.startsWith("0")) {
                return month.substring(1) + "月";
            }
            return month +"月";
        }
        return monthLabel;
    }

    /**
     * An unset remainder is computed on each call and not stored: total minus settled minus
     * released, with nulls counted as zero, so 100 - 30 - 20 gives 50. A value that was set is
     * returned as is.
     */
    public BigDecimal getResidueConclusionAmountWithTax() {
        if (residueConclusionAmountWithTax==null) {
            BigDecimal tsWithTax1 = tsWithTax == null ? BigDecimal.ZERO : tsWithTax;
            BigDecimal conclusionAmountWithTax1 = conclusionAmountWithTax == null ? BigDecimal.ZERO : conclusionAmountWithTax;
            BigDecimal releaseConclusionAmountWithTax1 = releaseConclusionAmountWithTax == null ? BigDecimal.ZERO : releaseConclusionAmountWithTax;
            return tsWithTax1.subtract(conclusionAmountWithTax1).subtract(releaseConclusionAmountWithTax1);
        }
        return residueConclusionAmountWithTax;
    }

    /**
     * Same rule for the amounts without tax.
     */
    public BigDecimal getResidueConclusionAmountWithoutTax() {
        if (residueConclusionAmountWithoutTax==null) {
            BigDecimal tsWithoutTax1 = tsWithoutTax==null?BigDecimal.ZERO:tsWithoutTax;
            BigDecimal conclusionAmountWithoutTax1 = conclusionAmountWithoutTax==null?BigDecimal.ZERO:conclusionAmountWithoutTax;
            BigDecimal releaseConclusionAmountWithoutTax1 = releaseConclusionAmountWithoutTax==null?BigDecimal.ZERO:releaseConclusionAmountWithoutTax;
            return tsWithoutTax1.subtract(conclusionAmountWithoutTax1).subtract(releaseConclusionAmountWithoutTax1);
        }
        return residueConclusionAmountWithoutTax;
    }
}
