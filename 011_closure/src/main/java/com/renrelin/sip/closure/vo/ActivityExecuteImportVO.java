/*
 * Maps one spreadsheet row for EasyExcel import, binding columns 0 to 4 by position, so the index,
 * not the header text, decides which cell fills each field. The three String columns must be
 * non-blank under Bean Validation. Fields marked @ExcelIgnore are skipped when reading and stay
 * null after the read. Equality includes the ExcelBaseVo fields.
 */
package com.renrelin.sip.closure.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.common.vo.ExcelBaseVo;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ActivityExecuteImportVO extends ExcelBaseVo {

    /*******导入*******/

    /** 执行年月 */
    @ExcelProperty(value = "执行年月", index = 0)
    @NotBlank(message = "执行年月不能为空")
    private String expenseYearMonth;

    /** 门店编码 */
    @ExcelProperty(value = "门店编码", index = 1)
    @NotBlank(message = "门店编码不能为空")
    private String storeCode;

    /** 门店名称 */
    @ExcelProperty(value = "门店名称", index = 2)
    @NotBlank(message = "门店名称不能为空")
    private String storeName;

    /**
     * No validation constraint, so an empty cell leaves this null.
     */
    @Schema(title = "申请金额(含税)")
    @ExcelProperty(value = "申请金额", index = 3)
    private BigDecimal amountWithTax;

    /**
     * Column 4 is read here, apart from the ignored tax-split fields below.
     */
    @Schema(title = "本次结案金额(含税)")
    @ExcelProperty(value = "本次结案金额", index = 4)
    private BigDecimal closureAmount;



    /*******非导入*******/

    @Schema(title = "本次结案金额(未税)")
    @ExcelIgnore
    private BigDecimal amountWithoutTax;

    @Schema(title = "本次结案金额（未税）")
    @ExcelIgnore
    private BigDecimal closureAmountWithoutTax;

    /**
     * Separate from closureAmount, so reading column 4 does not fill this field.
     */
    @Schema(title = "本次结案金额（含税）")
    @ExcelIgnore
    private BigDecimal closureAmountWithTax;



}
