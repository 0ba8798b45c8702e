/*
 * Holds one month's slice of a payment, with a helper that limits a requested amount to this
 * month's ts. Lombok supplies the accessors, an empty constructor and an all-fields constructor
 * that takes the fields in declaration order.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(title = "按月拆分费用")
public class ActivityPaymentTsSplitVO {

    @Schema(title = "行号")
    private String rowNum;

    @Schema(title = "费用年月")
    private Integer expenseYearMonth;

    @Schema(title = "财务年月")
    private Integer financialYearMonth;

    @Schema(title = "可核销费用")
    private BigDecimal ts;

    @Schema(title = "剩余预算")
    private BigDecimal budgetTs;

    @Schema(title = "产品系列")
    private String materialSeriesCode;

    // Returns the split amount capped at this month's ts
    public BigDecimal calculateMonthPaidSplit(BigDecimal splitAmount) {
        BigDecimal resultTemp = BigDecimal.ZERO;
        // The two checks cover every case between them, and both read ts, so a null splitAmount or
        // ts throws NullPointerException. Example with ts 300: a request of 500 returns 300, and a
        // request of 200 returns 200.
        if (splitAmount.compareTo(ts) > 0) {
            resultTemp = ts;
        }
        if (splitAmount.compareTo(ts) <= 0) {
            resultTemp = splitAmount;
        }
        return resultTemp;
    }
}
