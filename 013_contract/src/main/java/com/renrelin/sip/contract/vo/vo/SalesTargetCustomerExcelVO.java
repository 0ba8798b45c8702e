/*
 * Holds one customer row, a code and a name, that is read from or written to a sales-target Excel
 * sheet through the EasyExcel column headers below.
 */
package com.renrelin.sip.contract.vo.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * @Description: 合同销售目标Excel传入客户VO
 */
@Data
@AllArgsConstructor
public class SalesTargetCustomerExcelVO {


    @ExcelProperty(value = "客户编码" )
    private String soldToCode;

    @ExcelProperty(value = "客户名称" )
    private String soldToName;


    public SalesTargetCustomerExcelVO() {
    }
}
