/*
 * Maps one row of a product range import sheet by column index: range type, a selected-or-excluded
 * flag and range name, each kept as raw cell text. Headers with an asterisk mark the two columns
 * flagged as required.
 */
package com.renrelin.sip.contract.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class ContractTermRangeyExcelVO {

    @ExcelProperty(value = "*范围类型" , index = 0)
    @Schema(title = "materialRangeType字典:material_range_type")
    private String materialRangeType;

    @ExcelProperty(value = "选中/剔除" , index = 1)
    @Schema(title = "选中 ,剔除 字典:select_or_eliminate")
    private String selectOrEliminate;

    @ExcelProperty(value = "*范围名称" , index = 2)
    @Schema(title = "materialRangeType字典:material_range_type")
    private String materialRange;
}
