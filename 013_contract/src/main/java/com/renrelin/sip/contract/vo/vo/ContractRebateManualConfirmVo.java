package com.renrelin.sip.contract.vo.vo;

import cn.afterturn.easypoi.excel.annotation.ExcelIgnore;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 *@Description:返利人工确认 导入模板
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ContractRebateManualConfirmVo {

	 /**
     * 序号
     */
    @ExcelProperty(value ="序号",index = 0)
    private String number;

	/**
     * 客户编码
     */
    @ExcelProperty(value ="客户编码",index = 1)
    @Schema(title = "客户编码")
    private String soldToCode;

    /**
     * 客户名称
     */
    @ExcelProperty(value ="客户名称",index = 2)
    @Schema(title = "客户名称")
    private String soldToName;

	/**
     * 指标 需创建字典  字典值名称
     */
    @Schema(title = "指标 需创建字典  字典值名称")
    @ExcelProperty(value ="*指标",index = 3)
    private String indicatorName;

	/**
     * 指标 需创建字典  字典值 : contract_indicator_type
     */
    @Schema(title = "指标 需创建字典  字典值 : contract_indicator_type")
    private String indicator;

	/**
     * 判断符号  字典值名称
     */
    @ExcelProperty(value ="*判断",index = 4)
    @Schema(title = "指标 判断符号  字典值名称")
    private String judgingSymbolName;

	/**
     * 判断符号  字典值
     */
    @ExcelIgnore
    @Schema(title = "指标 需创建字典  字典值 : contract_indicator_type")
    private String judgingSymbol;

    /**
     * 判断值
     */
    @ExcelProperty(value ="*判断标准",index = 5)
    @Schema(title = "指标 判断值 ")
    private String judgingStandard;

	/**
     * 条件组合 字典值名称
     */
    @ExcelProperty(value ="组合判断",index = 6)
    @Schema(title = "指标 条件组合 字典值 : contract_conditional_combo")
    private String conditionalComboName;

	/**
     * 条件组合 字典值
     */
    @ExcelIgnore
    @Schema(title = "指标 条件组合 字典值 : contract_conditional_combo")
    private String conditionalCombo;
}
