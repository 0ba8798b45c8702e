/*
 * Holds one month's share of a fixed-amount contract fee, with a column title that falls back to a
 * month label.
 */
package com.renrelin.sip.contract.vo.vo;

import com.alibaba.excel.util.StringUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 月份拆分金额表
 */
@Data
@Schema(title = "固定金额合同费用信息-月份拆分金额表")
public class ContractLumpsumTermsExtendVo {

    private Long id;

    private Long lumpsumId;

    /**
     * 固定金额合同费用信息id
     */
    private Long lumpsumTermsId;

    /**
     * 列标题
     */
    @Schema(title = "列标题")
    private String label;

    /**
     * 年月
     */
    @Schema(title = "年月")
    private String yearMonth;

    /**
     * 金额
     */
    @Schema(title = "金额")
    private BigDecimal amount;

    /**
     * Overrides the Lombok getter: a non-blank label is returned as is, otherwise one is built
     * from yearMonth.
     */
    public String getLabel() {
        if (StringUtils.isBlank(label)) {
            if (StringUtils.isBlank(yearMonth)) {
                return "";
            } else {
                if (StringUtils.isNotBlank(yearMonth) && yearMonth.length() > 4) {
                    // Parses everything after the first four characters, so "202403" gives "3月"; a
                    // non-numeric rest throws NumberFormatException.
                    return Integer.parseInt(yearMonth.substring(4)) + "月";
                } else {
                    // Values of up to four characters are used whole, e.g. "12" gives "12月".
                    return yearMonth + "月";
                }
            }
        } else {
            return this.label;
        }
    }
}
