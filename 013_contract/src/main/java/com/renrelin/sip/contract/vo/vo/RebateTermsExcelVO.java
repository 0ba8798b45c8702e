/*
 * Describes one spreadsheet row of rebate terms for EasyExcel. Each field that is not ignored maps
 * to a fixed column by its index, and the header text comes from the annotation value. Every field
 * is a String, so dates, rates and flags must already be formatted as display text before a row is
 * written.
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
 * The builder needs the all-args constructor, and EasyExcel creates row objects through the no-arg
 * constructor when reading, so both constructors are generated.
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class RebateTermsExcelVO {

    /**
     * Column indexes run from 0 to 19 with no gaps, and they set the column order no matter how
     * the fields are ordered.
     */
    @ExcelProperty(value = "返利编码", index = 0)
    private String kacCode;

    @ExcelProperty(value = "返利名称", index = 1)
    private String kacName;

    @ExcelProperty(value = "返利起止日期", index = 2)
    private String kacStartEndTime;

    @ExcelProperty(value = "申请人", index = 3)
    private String commitUser;

    @ExcelProperty(value = "申请时间", index = 4)
    private String commitDate;

    @Schema(title = "返利条款编码")
    @ExcelProperty(value = "返利条款编码", index = 5)
    private String termsCode;

    /**
     * EasyExcel skips this field, so the code never appears in the sheet and only the name in
     * column 6 does.
     */
    @ExcelIgnore
    private String expenseTypeCode;

    @ExcelProperty(value = "返利条款属性", index = 6)
    private String expenseTypeName;

    @Schema(title = "计算返利销额是否含税")
    @ExcelProperty(value = "计算返利销额是否含税", index = 7)
    private String salesWotaxName;

    @Schema(title = "支付方式")
    @ExcelProperty(value = "支付方式", index = 8)
    private String paymentMethodName;

    @Schema(title = "税率")
    @ExcelProperty(value = "税率", index = 9)
    private String taxRateName;

    @Schema(title = "固定金额/点数")
    @ExcelProperty(value = "固定金额/点数", index = 10)
    private String calcTypeName;

    @Schema(title = "返利频率")
    @ExcelProperty(value = "返利频率", index = 11)
    private String deductionFrequencyName;

    @Schema(title = "返利条件")
    @ExcelProperty(value = "返利条件", index = 12)
    private String calculationConditionName;

    @Schema(title = "坎级规则")
    @ExcelProperty(value = "坎级规则", index = 13)
    private String thresholdLevelSettings;

    @Schema(title = "是否追溯")
    @ExcelProperty(value = "是否追溯", index = 14)
    private String traceSettings;

    @Schema(title = "是否分层")
    @ExcelProperty(value = "是否分层", index = 15)
    private String layerSettings;

    @Schema(title = "人工确认")
    @ExcelProperty(value = "人工确认", index = 16)
    private String manualConfirm;

    /**
     * Holds the term's own date range, separate from the rebate-level range in column 2.
     */
    @ExcelProperty(value = "返利条款起止日期", index = 17)
    private String termsStartEndTime;

    @Schema(title = "金额/点数")
    @ExcelProperty(value = "金额/点数", index = 18)
    private String directSupply;

    @Schema(title = "备注")
    @ExcelProperty(value = "备注", index = 19)
    private String remark;

}
