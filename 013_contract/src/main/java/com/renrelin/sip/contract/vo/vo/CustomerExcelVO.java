/*
 * Row model for a customer sheet that reads the strategic group, the customer code or name, and
 * the related-customer flag from columns 0 to 2.
 */
package com.renrelin.sip.contract.vo.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CustomerExcelVO {
    @ExcelProperty(value = "战略组", index = 0)
    private String groupName;
    @ExcelProperty(value = "*客户编码/名称", index = 1)
    private String soldToCode;
    /**
     * Excluded from the sheet, like label and value, so it is set only in code.
     */
    @ExcelIgnore
    private String soldToName;
    @ExcelProperty(value = "是否包含关联客户", index = 2)
    @Schema(title = "字典值 is_or_not")
    private String mainCustomer;
    @ExcelIgnore
    private String label;
    @ExcelIgnore
    private String value;

}
