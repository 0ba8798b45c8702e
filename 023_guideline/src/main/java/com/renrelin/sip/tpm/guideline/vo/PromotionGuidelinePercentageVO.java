/*
 * Holds one row of per-year distributor fee ratios, meaning base and comprehensive ratios plus an
 * over-rate warning level, and maps each field to a fixed Excel column through its index.
 */
package com.renrelin.sip.tpm.guideline.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @className: PromotionGuidelinePercentageVO.java
 * @description: 经销商统计 基础费比 综合费比
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PromotionGuidelinePercentageVO {

    /**
     * Columns are bound by index 0 to 5, not by header text, and the all-args constructor takes
     * fields in declaration order, so reordering fields changes both.
     */
    @ExcelProperty(value="年份",index = 0)
    private Integer year;

    @ExcelProperty(value="经销商类型",index = 1)
    private String distributorType;

    @ExcelProperty(value="基础费比%",index = 2)
    private BigDecimal generalPercentage;

    @ExcelProperty(value="综合费比%",index = 3)
    private BigDecimal comprehensivePercentage;

    @ExcelProperty(value="超费率警示等级",index = 4)
    private String controlLevel;

    @ExcelProperty(value="备注",index = 5)
    private String remark;

}
