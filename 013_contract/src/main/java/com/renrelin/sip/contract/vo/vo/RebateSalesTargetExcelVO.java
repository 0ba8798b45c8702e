/*
 * Maps one row of a sales-target spreadsheet for EasyExcel, matching each field to its column by
 * the exact header text.
 */
package com.renrelin.sip.contract.vo.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class RebateSalesTargetExcelVO {

    @ExcelProperty(value = "*客户编码/名称")
    private String soldToCodeAndName;

    @ExcelProperty(value = "*范围类型")
    private String materialRangeType;

    @ExcelProperty(value = "*范围名称")
    private String materialRange;

    @ExcelProperty(value = "*年月")
    private Integer yearMonth;

    /**
     * The amount includes tax, is in yuan, and is held as a String rather than a number.
     */
    @Schema(title = "金额（含税）单位：元")
    @ExcelProperty(value = "*销额目标金额（元）（含税）")
    private String amount;

}
