/*
 * Maps one row of the distributor rebate statistics import sheet through EasyExcel, with five
 * columns at indexes 0 to 4. The year and the two Y/N columns are typed as String, so they arrive
 * unparsed, and any check of the year or of Y and N values has to happen after reading.
 */
package com.renrelin.sip.contract.dto;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 经销商返利统计导入
 */
@Data
public class RebateStatisticsExcelDto {

    @ExcelProperty(value = "*客户编码", index = 0)
    @Schema(title = "售达方code/客户code")
    private String soldToCode;

    @ExcelProperty(value = "客户名称", index = 1)
    @Schema(title = "售达方名称/客户名称")
    private String soldToName;

    @ExcelProperty(value = "*年份", index = 2)
    @Schema(title = "年")
    private String year;

    @ExcelProperty(value = "*合同是否签约", index = 3)
    @Schema(title = "合同是否签约 Y/N")
    private String contractStatus;

    @ExcelProperty(value = "*合同中是否有返利条款", index = 4)
    @Schema(title = "合同中是否有返利条款 Y/N")
    private String contractHasTerms;
}
