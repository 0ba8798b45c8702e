/*
 * Carries one activity expense line's execution result, both as an API schema and as a row of an
 * EasyExcel sheet with fourteen columns at indexes 0 to 13. Each coded attribute pairs a code
 * field kept out of the sheet with a name field that is written, so the sheet shows readable
 * values while API consumers also get the codes.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok's all-args constructor takes all nineteen fields in declaration order, so reordering or
 * inserting fields changes its parameter list for every caller.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Schema(title = "活动费用执行情况")
public class ExecResultExpenseVO {

    @Schema(title = "明细行号")
    @ExcelProperty(index = 0, value = "明细行号")
    private String activityItemCode;

    @Schema(title = "方案类型")
    @ExcelIgnore
    private String expenseTypeCode;
    @Schema(title = "方案类型")
    @ExcelProperty(index = 1, value = "方案类型")
    private String expenseTypeName;

    @Schema(title = "客户系统/平台")
    @ExcelIgnore
    private String accountGroupCode;
    @Schema(title = "客户系统/平台")
    @ExcelProperty(index = 2, value = "客户系统/平台")
    private String accountGroupName;

    @Schema(title = "经销商")
    @ExcelIgnore
    private String soldToCode;
    @Schema(title = "经销商")
    @ExcelProperty(index = 3, value = "经销商")
    private String soldToName;

    @Schema(title = "供应商")
    @ExcelIgnore
    private String vendorCode;
    @Schema(title = "供应商")
    @ExcelProperty(index = 4, value = "供应商")
    private String vendorName;

    /**
     * Explicit indexes fix the column position regardless of field order, so each exported field
     * needs a distinct index.
     */
    @Schema(title = "申请含税金额")
    @ExcelProperty(index = 5, value = "申请含税金额")
    private BigDecimal amountWithTax;

    @Schema(title = "申请未税金额")
    @ExcelProperty(index = 6, value = "申请未税金额")
    private BigDecimal amountWithoutTax;

    @Schema(title = "结案含税金额")
    @ExcelProperty(index = 7, value = "结案含税金额")
    private BigDecimal conclusionAmountWithTax;

    @Schema(title = "结案未税金额")
    @ExcelProperty(index = 8, value = "结案未税金额")
    private BigDecimal conclusionAmountWithoutTax;

    @Schema(title = "是否最终结案")
    @ExcelIgnore
    private Boolean isFinal;
    /**
     * Column 9 shows this String, not the ignored Boolean isFinal; nothing in this class derives
     * one from the other, so they are set separately.
     */
    @Schema(title = "是否最终结案")
    @ExcelProperty(index = 9, value = "是否最终结案")
    private String isFinalName;

    @Schema(title = "剩余可结案金额含税")
    @ExcelProperty(index = 10, value = "剩余可结案金额含税")
    private BigDecimal residueConclusionAmountWithTax;

    @Schema(title = "剩余可结案金额不含税")
    @ExcelProperty(index = 11, value = "剩余可结案金额不含税")
    private BigDecimal residueConclusionAmountWithoutTax;


    /**
     * Columns 12 and 13 close the sheet, so a new exported field would take index 14 onward to
     * keep existing columns in place.
     */
    @Schema(title = "已释放含税金额")
    @ExcelProperty(index = 12, value = "已释放含税金额")
    private BigDecimal releaseAmountWithTax;

    @Schema(title = "已释放未税金额")
    @ExcelProperty(index = 13, value = "已释放未税金额")
    private BigDecimal releaseAmountWithoutTax;

}
