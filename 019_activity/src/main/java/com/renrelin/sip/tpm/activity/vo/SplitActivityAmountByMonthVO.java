/*
 * Holds one month's slice of an activity amount, with and without tax.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * 活动费用_月份
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(title="活动费用拆分到月返回对象")
public class SplitActivityAmountByMonthVO {

    @Schema(title="年月")
    private String yearMonth;

    @Schema(title="月份")
    private String monthLabel;

    @Schema(title="含税金额")
    private BigDecimal tsWithTax;

    @Schema(title="未税金额")
    private BigDecimal tsWithoutTax;

    /**
     * Replaces the Lombok getter. A blank label is built from the characters after the fourth,
     * with one leading zero dropped, so 202403 gives 3月 and 202411 gives 11月. In that case
     * yearMonth must be non-null.
     */
    public String getMonthLabel() {
        if (StringUtils.isBlank(monthLabel)) {
            String month = yearMonth.substring(4);
            return month.startsWith("0") ? (month.substring(1)) + "月" : month + "月";
        }
        return monthLabel;
    }

}
