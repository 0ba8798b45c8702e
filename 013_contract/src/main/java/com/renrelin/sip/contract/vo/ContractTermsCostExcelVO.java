/*
 * Holds one row of the contract terms cost Excel import, with each field bound to a fixed sheet
 * column by its index.
 */
package com.renrelin.sip.contract.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 合同条款成本导入Excel vo
 *
 */
@Data
public class ContractTermsCostExcelVO {

    @ExcelProperty(value = "序号",index = 0)
    @Schema(title = "序号")
    private String number;

    @ExcelProperty(value = "*客户编码",index = 1)
    @Schema(title = "客户编号")
    private String soldToCode;

    /**
     * The amount is kept as a String, so the cell text arrives without numeric parsing.
     */
    @ExcelProperty(value = "*金额(元)", index = 2)
    @Schema(title = "*金额（元）")
    private String amount;


}
