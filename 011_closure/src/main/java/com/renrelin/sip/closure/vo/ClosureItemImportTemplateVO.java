/*
 * Maps one row of the closure-application import sheet onto fields, binding each of 32 columns
 * (index 0 to 31) by position through EasyExcel annotations. Required cells are checked separately
 * by Jakarta Bean Validation NotBlank constraints, which take effect only when a validator is run
 * on the row object. The two list fields stay outside the sheet mapping.
 */
package com.renrelin.sip.closure.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.common.vo.ExcelBaseVo;

import jakarta.validation.constraints.NotBlank;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 结案申请导入模版
 **/
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ClosureItemImportTemplateVO extends ExcelBaseVo {

    /**
     * Cells are matched by index rather than header text, so moving a column in the sheet, not
     * renaming its header, changes what lands here. NotBlank rejects null, empty and
     * whitespace-only values.
     */
    @ExcelProperty(value = "活动编码", index = 0)
    @NotBlank(message = "活动编码不能为空")
    private String activityCode;

    @ExcelProperty(value = "活动名称", index = 1)
    private String activityName;

    @ExcelProperty(value = "活动明细编码", index = 2)
    @NotBlank(message = "活动明细编码不能为空")
    private String activityItemCode;

    @ExcelProperty(value = "活动行号", index = 3)
    @NotBlank(message = "活动行号不能为空")
    private String activityItemRowNum;

    @ExcelProperty(value = "系统/平台名称", index = 4)
    private String accountGroupName;

    @ExcelProperty(value = "经销商名称", index = 5)
    private String soldToName;

    @ExcelProperty(value = "供应商名称", index = 6)
    private String vendorName;

    @ExcelProperty(value = "送达方编码/名称", index = 7)
    private String shipToCodeName;

    @ExcelProperty(value = "方案编码", index = 8)
    private String projectCode;

    @ExcelProperty(value = "方案名称", index = 9)
    private String projectName;

    @ExcelProperty(value = "方案类型", index = 10)
    private String expenseTypeName;

    @ExcelProperty(value = "活动形式", index = 11)
    private String activityMechanismName;

    @ExcelProperty(value = "活动起止时间", index = 12)
    private String activityStartEndDate;

    /**
     * The asterisk in the header matches the NotBlank check here, but other NotBlank columns, such
     * as activity code and execution year-month, carry no asterisk.
     */
    @ExcelProperty(value = "核销方式*", index = 13)
    @NotBlank(message = "核销方式不能为空")
    private String paymentMethod;

    @ExcelProperty(value = "结案税率*", index = 14)
    @NotBlank(message = "结案税率不能为空")
    private String taxRate;

    /**
     * The cell converts straight to BigDecimal and carries no validation constraint, so a missing
     * value is not rejected by this class.
     */
    @ExcelProperty(value = "申请含税金额", index = 15)
    private BigDecimal amountWithTax;

    @ExcelProperty(value = "申请税率", index = 16)
    private String activityTaxRate;

    @ExcelProperty(value = "计算方式", index = 17)
    private String calculationType;

    @ExcelProperty(value = "销量基础", index = 18)
    private String calcSalesBasisName;

    @ExcelProperty(value = "点数/金额", index = 19)
    private BigDecimal ratio;

    @ExcelProperty(value = "BI实际销售额(未税)", index = 20)
    private BigDecimal biTotalSalesWithoutTax;

    @ExcelProperty(value = "系统计算结案金额(含税)", index = 21)
    private BigDecimal systemCulClosureWithTaxAmount;

    /**
     * Only non-blank is enforced; no year-month format is checked here.
     */
    @ExcelProperty(value = "执行年月", index = 22)
    @NotBlank(message = "执行年月不能为空")
    private String expenseYearMonth;

    @ExcelProperty(value = "门店编码", index = 23)
    private String storeCode;

    @ExcelProperty(value = "门店名称", index = 24)
    private String storeName;

    /**
     * Held as text, unlike the BigDecimal BI sales column, and with no constraint attached.
     */
    @ExcelProperty(value = "本次实际销售额", index = 25)
    private String totalSales;

    /**
     * Kept as a String so NotBlank can apply; any numeric parsing happens outside this class.
     */
    @ExcelProperty(value = "本次结案金额*", index = 26)
    @NotBlank(message = "本次结案金额不能为空")
    private String closureAmount;

    @ExcelProperty(value = "是否最终结案", index = 27)
    private String finalClosure;

    @ExcelProperty(value = "产品编码", index = 28)
    private String materialCode;

    @ExcelProperty(value = "产品名称", index = 29)
    private String materialName;

    @ExcelProperty(value = "产品层级编码", index = 30)
    private String materialSeriesType;

    @ExcelProperty(value = "产品层级", index = 31)
    private String materialSeriesTypeName;

    /**
     * ExcelIgnore keeps this field out of reading and writing the sheet. Lombok's all-args
     * constructor still takes it, in declaration order, after the 32 column fields.
     */
    @ExcelIgnore
    private List<String> paymentMethodList;

    @ExcelIgnore
    private List<String> taxRateList;
}
