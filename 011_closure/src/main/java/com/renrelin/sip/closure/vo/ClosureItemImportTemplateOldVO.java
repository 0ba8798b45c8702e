/*
 * Row model for a closure-item Excel import that maps columns 0 to 19, by position, onto String
 * fields. Bean-validation annotations mark the required columns and flag the numeric ones. Numeric
 * columns are held as text, so each cell is read as it stands and then checked by NumberValue. Two
 * list fields are never read from the sheet and start out empty.
 */
package com.renrelin.sip.closure.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.closure.config.NumberValue;
import com.renrelin.sip.common.vo.ExcelBaseVo;

import jakarta.validation.constraints.NotBlank;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.apache.commons.compress.utils.Lists;

/**
 * Lombok's equals and hashCode skip the ExcelBaseVo fields (callSuper = false), so two rows with
 * the same cell values compare equal.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = false)
public class ClosureItemImportTemplateOldVO extends ExcelBaseVo {
    /**
     * The explicit index binds each field to a column position, so reordering the sheet's columns
     * shifts values into the wrong fields.
     */
    @ExcelProperty(value = "活动行号", index = 0)
    @NotBlank(message = "活动行号不能为空")
    private String activityItemRowNum;
    @ExcelProperty(value = "方案类型", index = 1)
    @NotBlank(message = "方案类型不能为空")
    private String expenseTypeName;
    @ExcelProperty(value = "经销商编码", index = 2)
    private String soldToCode;
    @ExcelProperty(value = "经销商名称", index = 3)
    private String soldToName;
    @ExcelProperty(value = "供应商编码", index = 4)
    private String vendorCode;
    @ExcelProperty(value = "供应商名称", index = 5)
    private String vendorName;
    @ExcelProperty(value = "支付方式*", index = 6)
    @NotBlank(message = "支付方式不能为空")
    private String paymentMethod;
    /**
     * This list is excluded from reading. It starts as an empty list, but the all-args constructor
     * can replace it with whatever is passed, including null.
     */
    @ExcelIgnore
    private List<String> paymentMethodList = Lists.newArrayList();
    @ExcelProperty(value = "实际销售额(含税)*", index = 7)
    @NumberValue(message = "实际销售额(含税)必须为数值类型")
    private String totalSalesWithTax;
    /**
     * Tax rate is starred, yet it carries neither NotBlank nor NumberValue, so blank or
     * non-numeric text passes validation here.
     */
    @ExcelProperty(value = "结案税率*", index = 8)
    private String taxRate;
    @ExcelIgnore
    private List<String> taxRateList = Lists.newArrayList();
    @ExcelProperty(value = "月份", index = 9)
    @NotBlank(message = "月份不能为空")
    private String expenseYearMonth;
    @ExcelProperty(value = "终端编码", index = 10)
    @NotBlank(message = "终端编码不能为空")
    private String storeCode;
    @ExcelProperty(value = "终端名称", index = 11)
    private String storeName;
    @ExcelProperty(value = "产品编码", index = 12)
    @NotBlank(message = "产品编码不能为空")
    private String materialCode;
    @ExcelProperty(value = "产品名称", index = 13)
    private String materialName;
    @ExcelProperty(value = "产品层级编码", index = 14)
    @NotBlank(message = "产品层级编码不能为空")
    private String materialSeriesType;
    @ExcelProperty(value = "产品层级", index = 15)
    private String materialSeriesTypeName;
    /**
     * NumberValue on these starred amount columns checks the text form only; the values stay
     * Strings.
     */
    @ExcelProperty(value = "结案金额 (含税)*", index = 16)
    @NumberValue(message = "结案金额必须为数值类型")
    private String closureWithTaxAmount;
    @ExcelProperty(value = "数量*", index = 17)
    @NumberValue(message = "数量必须为数值类型")
    private String storeQty;
    @ExcelProperty(value = "销售金额*", index = 18)
    @NumberValue(message = "销售金额必须为数值类型")
    private String salesAmount;
    @ExcelProperty(value = "费用*", index = 19)
    @NumberValue(message = "费用必须为数值类型")
    private String closureAmount;
}
