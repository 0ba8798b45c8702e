/*
 * Maps one row of the annual sales target import sheet, read through EasyExcel, onto string fields
 * taken by fixed column index: customer, product range, year, a total and twelve monthly amounts.
 * Lombok generates the accessors and both constructors, and the no-argument constructor lets the
 * reader create an empty row before filling it.
 */
package com.renrelin.sip.contract.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description 年度销售目标导入实体类
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ContractSalesTargetExcelVO {
    /**
     * The index decides which cell fills the field, so a sheet with reordered columns fills the
     * wrong fields even when the header text matches.
     */
    @ExcelProperty(value = "*客户编码",index = 0)
    private String soldToCode;

    @ExcelProperty(value = "客户名称",index = 1)
    private String soldToName;

    /**
     * Header "type" at index 2 goes into materialRangeName, and header "name" at index 3 goes into
     * materialRange, so follow the index rather than the field name.
     */
    @ExcelProperty(value = "*产品范围（类型）",index = 2)
    @Schema(title = "*产品范围（类型）")
    private String materialRangeName;

    @ExcelProperty(value = "*产品范围（名称）",index = 3)
    @Schema(title = "产品范围类型")
    private String materialRange;

    @ExcelProperty(value = "*年份",index = 4)
    @Schema(title = "*年份")
    private String year;

    /**
     * Amounts stay as raw cell text, and no number parsing or check of the total against the
     * months happens here.
     */
    @ExcelProperty(value = "合计(元)",index = 5)
    @Schema(title = "合计（元）")
    private String amountSum;

    /**
     * Month n sits at index n + 5; for example, January is at 6 and December at 17.
     */
    @ExcelProperty(value = "1月",index = 6)
    @Schema(title = "1月")
    private String m1Amount;

    @ExcelProperty(value = "2月",index = 7)
    @Schema(title = "2月")
    private String m2Amount;

    @ExcelProperty(value = "3月",index = 8)
    @Schema(title = "3月")
    private String m3Amount;

    @ExcelProperty(value = "4月",index = 9)
    @Schema(title = "4月")
    private String m4Amount;

    @ExcelProperty(value = "5月",index = 10)
    @Schema(title = "5月")
    private String m5Amount;

    @ExcelProperty(value = "6月",index = 11)
    @Schema(title = "6月")
    private String m6Amount;

    @ExcelProperty(value = "7月",index = 12)
    @Schema(title = "7月")
    private String m7Amount;

    @ExcelProperty(value = "8月",index = 13)
    @Schema(title = "8月")
    private String m8Amount;

    @ExcelProperty(value = "9月",index = 14)
    @Schema(title = "9月")
    private String m9Amount;

    @ExcelProperty(value = "10月",index = 15)
    @Schema(title = "10月")
    private String m10Amount;

    @ExcelProperty(value = "11月",index = 16)
    @Schema(title = "11月")
    private String m11Amount;

    @ExcelProperty(value = "12月",index = 17)
    @Schema(title = "12月")
    private String m12Amount;
}
