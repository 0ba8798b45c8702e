/*
 * Row model for the product range used in a rebate calculation. Columns 0 to 3 hold the rebate
 * code, name, select or eliminate flag and range text; calcRebateRangeName stays off the sheet.
 */
package com.renrelin.sip.contract.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RebateCalcRebateRangeExcelVO {
    @ExcelProperty(value = "返利编号", index = 0)
    private String kacCode;

    @ExcelProperty(value = "返利名称", index = 1)
    private String kacName;

    @ExcelIgnore
    private String calcRebateRangeName;

    /**
     * Values come from the select_or_eliminate dictionary.
     */
    @ExcelProperty(value = "选中/剔除", index = 2)
    @Schema(title = "选中 ,剔除 字典:select_or_eliminate")
    private String selectOrEliminate;

    @ExcelProperty(value = "计算返利产品范围", index = 3)
    private String calcRebateRange;

}
