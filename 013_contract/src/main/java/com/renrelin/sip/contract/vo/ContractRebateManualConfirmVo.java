/*
 * Describes one spreadsheet row for manually confirming rebate conditions, with EasyExcel binding
 * cells by column index: customer, indicator, comparison symbol, threshold and combination rule.
 * Display names come from cells, while the ExcelIgnore code fields sit beside them outside the
 * sheet.
 */
package com.renrelin.sip.contract.vo;

import com.alibaba.excel.annotation.ExcelIgnore;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class ContractRebateManualConfirmVo {
    /**
     * Row sequence number, kept as text.
     */
    @ExcelProperty(value = "序号", index = 0)
    private String number;
    @ExcelProperty(value = "客户编码", index = 1)
    @Schema(title = "客户编码")
    private String soldToCode;
    @ExcelProperty(value = "客户名称", index = 2)
    @Schema(title = "客户名称")
    private String soldToName;
    @ExcelProperty(value = "*指标", index = 3)
    @Schema(title = "指标 需创建字典  字典值名称")
    private String indicatorName;
    @Schema(title = "指标 需创建字典  字典值 : contract_indicator_type")
    private String indicator;
    @ExcelProperty(value = "*判断", index = 4)
    @Schema(title = "指标 判断符号  字典值名称")
    private String judgingSymbolName;
    /**
     * Bound to no column; holds the dictionary code for judgingSymbolName.
     */
    @ExcelIgnore
    @Schema(title = "指标 需创建字典  字典值 : contract_indicator_type")
    private String judgingSymbol;
    @ExcelProperty(value = "*判断标准", index = 5)
    @Schema(title = "指标 判断值 ")
    private String judgingStandard;
    @ExcelProperty(value = "组合判断", index = 6)
    @Schema(title = "指标 条件组合 字典值 : contract_conditional_combo")
    private String conditionalComboName;
    /**
     * Bound to no column; holds the code for conditionalComboName.
     */
    @ExcelIgnore
    @Schema(title = "指标 条件组合 字典值 : contract_conditional_combo")
    private String conditionalCombo;

    public ContractRebateManualConfirmVo() {
    }

    /**
     * All ten parameters are Strings, so swapped arguments compile silently; follow the field
     * order.
     */
    public ContractRebateManualConfirmVo(String number, String soldToCode, String soldToName, String indicatorName, String indicator, String judgingSymbolName, String judgingSymbol, String judgingStandard, String conditionalComboName, String conditionalCombo) {
        this.number = number;
        this.soldToCode = soldToCode;
        this.soldToName = soldToName;
        this.indicatorName = indicatorName;
        this.indicator = indicator;
        this.judgingSymbolName = judgingSymbolName;
        this.judgingSymbol = judgingSymbol;
        this.judgingStandard = judgingStandard;
        this.conditionalComboName = conditionalComboName;
        this.conditionalCombo = conditionalCombo;
    }
}
