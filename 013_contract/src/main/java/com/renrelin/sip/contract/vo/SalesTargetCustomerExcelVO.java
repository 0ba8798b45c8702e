/*
 * One row of the sales-target customer import sheet; EasyExcel fills each field from the column
 * whose header matches its annotation value.
 */
package com.renrelin.sip.contract.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description 销售目标导入客户excelVO
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SalesTargetCustomerExcelVO {

    @ExcelProperty(value = "客户编码")
    private String soldToCode;

    @ExcelProperty(value = "客户名称")
    private String soldToName;
}
