/*
 * Maps one row of a fixed-amount rebate spreadsheet to fields by column position. It holds rebate,
 * sold-to party, frequency and applied amount, then twelve month columns and a remark. Every cell
 * is read as text. checkAmount reports whether a row left all twelve month cells empty.
 */
package com.renrelin.sip.contract.dto;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 合同固定金额导入实体类
 **/
@NoArgsConstructor
@AllArgsConstructor
@Data
public class ContractLumpsumTermsImportDTO {

    /**
     * The Excel reader binds cells by the index value, so reordering the sheet's columns means
     * changing these indexes.
     */
    @ExcelProperty(index = 0, value = "返利名称")
    private String businessName;

    @ExcelProperty(index = 1, value = "返利类型")
    private String calcType;

    @ExcelProperty(index = 2, value = "售达方编码")
    private String soldToCode;

    @ExcelProperty(index = 3, value = "售达方名称")
    private String soldToName;

    @ExcelProperty(index = 4, value = "返利频率")
    private String deductionFrequency;

    /**
     * Kept as text, so parsing into a number and validating it are left to whoever reads this
     * object.
     */
    @ExcelProperty(index = 5, value = "申请金额")
    private String applyAmount;

    /**
     * Columns 6 to 17 hold the twelve month cells in calendar order.
     */
    @ExcelProperty(index = 6, value = "1月")
    private String m1;

    @ExcelProperty(index = 7, value = "2月")
    private String m2;

    @ExcelProperty(index = 8, value = "3月")
    private String m3;

    @ExcelProperty(index = 9, value = "4月")
    private String m4;

    @ExcelProperty(index = 10, value = "5月")
    private String m5;

    @ExcelProperty(index = 11, value = "6月")
    private String m6;

    @ExcelProperty(index = 12, value = "7月")
    private String m7;

    @ExcelProperty(index = 13, value = "8月")
    private String m8;

    @ExcelProperty(index = 14, value = "9月")
    private String m9;

    @ExcelProperty(index = 15, value = "10月")
    private String m10;

    @ExcelProperty(index = 16, value = "11月")
    private String m11;

    @ExcelProperty(index = 17, value = "12月")
    private String m12;

    @Schema(title = "备注")
    @ExcelProperty(index = 18, value = "备注")
    private String remark;

    // 所有月份金额均为空时返回true
    public boolean checkAmount() {
        // StringUtils.isEmpty counts only null or "" as empty, so a cell containing just a space
        // counts as filled and makes this return false.
        return StringUtils.isEmpty(m1) && StringUtils.isEmpty(m2) && StringUtils.isEmpty(m3) && StringUtils.isEmpty(m4) && StringUtils.isEmpty(m5) && StringUtils.isEmpty(m6) && StringUtils.isEmpty(m7) && StringUtils.isEmpty(m8) && StringUtils.isEmpty(m9) && StringUtils.isEmpty(m10) && StringUtils.isEmpty(m11) && StringUtils.isEmpty(m12);
    }
}
