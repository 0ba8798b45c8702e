/*
 * Holds one row of the customer Excel import, with three fields read from columns 0 to 2 by index.
 * Fields marked ExcelIgnore are left out of the sheet mapping.
 */
package com.renrelin.sip.contract.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 客户导入Excel vo
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class CustomerExcelVO {

    @ExcelProperty(value = "战略组",index = 0)
    private String groupName;

    @ExcelProperty(value = "*客户编码/名称",index = 1)
    private String soldToCode;

    /**
     * Not mapped to any column, so a read leaves it null unless it is set afterwards.
     */
    @ExcelIgnore
    private String soldToName;

    /**
     * Holds raw cell text that the schema ties to the is_or_not dictionary, whose name and value
     * fit the ignored label and value fields.
     */
    @ExcelProperty(value = "是否包含关联客户",index = 2)
    @Schema(title = "字典值 is_or_not")
    private String mainCustomer;

    /** 字典-名称*/
    @ExcelIgnore
    private String label;

    /** 字典-值*/
    @ExcelIgnore
    private String value;
}
