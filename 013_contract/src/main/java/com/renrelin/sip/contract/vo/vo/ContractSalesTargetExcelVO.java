/*
 * Maps one row of a sales-target spreadsheet through EasyExcel, where each field's index fixes its
 * column, from customer code at column 0 to December at column 17. Every cell is held as a String,
 * so any checks on or conversion of the year and the amounts happen outside this class. Lombok
 * supplies the accessors and both a no-argument and an all-argument constructor.
 */
package com.renrelin.sip.contract.vo.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ContractSalesTargetExcelVO {

    @ExcelProperty(index = 0,value = "*客户编码")
    private String soldToCode;

    @ExcelProperty(index = 1,value = "客户名称")
    private String soldToName;

    @ExcelProperty(index = 2,value = "*产品范围（类型）")
    @Schema(title = "*产品范围（类型）")
    private String materialRangeName;

    @ExcelProperty(index = 3,value = "*产品范围（名称）")
    @Schema(title = "产品范围类型")
    private String materialRange;

    @ExcelProperty(index = 4,value = "*年份")
    @Schema(title = "*年份")
    private String year;

    /**
     * Column 5 comes just before the monthly columns, and nothing here checks that it equals the
     * sum of m1Amount through m12Amount.
     */
    @ExcelProperty(index = 5,value = "合计(元)")
    @Schema(title = "合计（元）")
    private String amountSum;

    /**
     * The months run in order at indexes 6 to 17, so mNAmount sits at column N + 5; for example,
     * m12Amount is column 17.
     */
    @ExcelProperty(index = 6,value = "1月")
    @Schema(title = "1月")
    private String m1Amount;
    @ExcelProperty(index = 7,value = "2月")
    @Schema(title = "2月")
    private String m2Amount;
    @ExcelProperty(index = 8,value = "3月")
    @Schema(title = "3月")
    private String m3Amount;
    @ExcelProperty(index = 9,value = "4月")
    @Schema(title = "4月")
    private String m4Amount;
    @ExcelProperty(index = 10,value = "5月")
    @Schema(title = "5月")
    private String m5Amount;
    @ExcelProperty(index = 11,value = "6月")
    @Schema(title = "6月")
    private String m6Amount;
    @ExcelProperty(index = 12,value = "7月")
    @Schema(title = "7月")
    private String m7Amount;
    @ExcelProperty(index = 13,value = "8月")
    @Schema(title = "8月")
    private String m8Amount;
    @ExcelProperty(index = 14,value = "9月")
    @Schema(title = "9月")
    private String m9Amount;
    @ExcelProperty(index = 15,value = "10月")
    @Schema(title = "10月")
    private String m10Amount;
    @ExcelProperty(index = 16,value = "11月")
    @Schema(title = "11月")
    private String m11Amount;
    @ExcelProperty(index = 17,value = "12月")
    @Schema(title = "12月")
    private String m12Amount;

}
