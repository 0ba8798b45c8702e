/*
 * Maps one row of an imported rebate-customer Excel sheet. EasyExcel fills the fields annotated
 * with ExcelProperty by their column index, 0 to 3. Lombok supplies the accessors, a builder and
 * both constructors.
 */
package com.renrelin.sip.contract.vo.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @exportClass RebateCustomerExcelVO
 * @Description 返利客户列表excel导入
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RebateCustomerExcelVO {

    /** 返利编码 */
    @ExcelProperty(value = "返利编码", index = 0)
    private String kacCode;

    /** 返利名称 */
    @ExcelProperty(value = "返利名称", index = 1)
    private String kacName;

    /**
     * ExcelIgnore keeps this field out of the column mapping, so reading a sheet leaves it null.
     * Column index 2 is read into soldToName instead.
     */
    @ExcelIgnore
    private String soldToCode;

    /** 客户名称 */
    @ExcelProperty(value = "*客户编码", index = 2)
    private String soldToName;

    /** 是否是关联客户 */
    @ExcelProperty(value = "是否是关联客户", index = 3)
    @Schema(title = "字典值 is_or_not")
    private String mainCustomer;
}
