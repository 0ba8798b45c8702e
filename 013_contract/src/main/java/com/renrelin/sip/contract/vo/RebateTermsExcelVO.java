/*
 * Describes one row of a rebate-terms spreadsheet for EasyExcel. Each annotated field is tied to a
 * fixed column index from 0 to 19 under a Chinese header, and every value is held as a display
 * string. Lombok generates the accessors, builder, equality, toString and both constructors.
 */
package com.renrelin.sip.contract.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Because a no-argument constructor is declared explicitly, the builder relies on the
 * all-arguments constructor below; removing it would break the builder.
 */
@Builder
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class RebateTermsExcelVO {

    /**
     * Column position comes from the index, not from field order, so reordering fields leaves the
     * sheet unchanged, while editing an index moves that column.
     */
    @ExcelProperty(value = "返利编码",index = 0)
    private String kacCode;

    @ExcelProperty(value = "返利名称",index = 1)
    private String kacName;

    @ExcelProperty(value = "返利起止日期",index = 2)
    private String kacStartEndTime;

    @ExcelProperty(value = "申请人",index = 3)
    private String commitUser;

    @ExcelProperty(value = "申请时间",index = 4)
    private String commitDate;

    @ExcelProperty(value = "返利条款编码",index = 5)
    @Schema(title = "返利条款编码")
    private String termsCode;

    /**
     * The code is excluded from the sheet; only the matching name in column 6 is written, so the
     * code stays on the object without appearing in the file.
     */
    @ExcelIgnore
    private String expenseTypeCode;

    @ExcelProperty(value = "返利条款属性",index = 6)
    private String expenseTypeName;

    @ExcelProperty(value = "计算返利销额是否含税",index = 7)
    @Schema(title = "计算返利销额是否含税")
    private String salesWotaxName;

    @ExcelProperty(value = "支付方式",index = 8)
    @Schema(title = "支付方式")
    private String paymentMethodName;

    @ExcelProperty(value = "税率",index = 9)
    @Schema(title = "税率")
    private String taxRateName;

    @ExcelProperty(value = "固定金额/点数",index = 10)
    @Schema(title = "固定金额/点数")
    private String calcTypeName;

    @ExcelProperty(value = "返利频率",index = 11)
    @Schema(title = "返利频率")
    private String deductionFrequencyName;

    @ExcelProperty(value = "返利条件",index = 12)
    @Schema(title = "返利条件")
    private String calculationConditionName;

    @ExcelProperty(value = "坎级规则",index = 13)
    @Schema(title = "坎级规则")
    private String thresholdLevelSettings;

    @ExcelProperty(value = "是否追溯",index = 14)
    @Schema(title = "是否追溯")
    private String traceSettings;

    @ExcelProperty(value = "是否分层",index = 15)
    @Schema(title = "是否分层")
    private String layerSettings;

    @ExcelProperty(value = "人工确认",index = 16)
    @Schema(title = "人工确认")
    private String manualConfirm;

    @ExcelProperty(value = "返利条款起止日期",index = 17)
    private String termsStartEndTime;

    @ExcelProperty(value = "金额/点数",index = 18)
    @Schema(title = "金额/点数")
    private String directSupply;


    /**
     * This is the last column, index 19, so a new column must use index 20 or higher to avoid
     * clashing with an existing one.
     */
    @ExcelProperty(value = "备注",index = 19)
    @Schema(title = "备注")
    private String remark;
}
