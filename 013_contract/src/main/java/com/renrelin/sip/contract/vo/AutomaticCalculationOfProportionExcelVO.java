/*
 * Row model for an Excel sheet of rebate achievement confirmations, one row per customer, rebate
 * and fee month. Fields marked with ExcelProperty map to fixed columns 0 to 14 by index, and the
 * ExcelIgnore fields are carried along without being read from or written to the sheet. The
 * numeric rate drives the text in column 10 through its getter, so a row holding a rate always
 * exports that rate as a percentage.
 */
package com.renrelin.sip.contract.vo;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class AutomaticCalculationOfProportionExcelVO {

    @ExcelProperty(value="客户编码",index = 0)
    @Schema(title = "售达方code/客户code")
    private String soldToCode;

    @ExcelProperty(value="业务单元",index = 1)
    @Schema(title = "业务单元")
    private String businessZoneName;

    @ExcelProperty(value="客户名称",index = 2)
    @Schema(title = "售达方名称/客户名称")
    private String soldToName;

    @ExcelProperty(value="返利编码",index = 3)
    @Schema(title = "返利 info code")
    private String rebateCode;

    @ExcelProperty(value="返利名称",index = 4)
    @Schema(title = "返利 info name")
    private String rabateName;

    @ExcelProperty(value="返利类型",index = 5)
    @Schema(title = "系统内条款明细[费用类型]")
    private String expenseTypeName;

    @ExcelProperty(value="返利频率",index = 6)
    @Schema(title = "扣款频率/返利频率 字典值  名称")
    private String deductionFrequencyName;

    /**
     * Held as a single integer rather than a date, so the sheet shows the raw number.
     */
    @ExcelProperty(value="费用年月",index = 7)
    @Schema(title = "费用年月 ")
    private Integer yearMonth;

    @ExcelProperty(value="*指标",index = 8)
    @Schema(title = "指标")
    private String confirmRulesRemark;

    @ExcelProperty(value="*指标值",index = 9)
    @Schema(title = "指标值")
    private String achieveResults;

    @ExcelProperty(value="*达成情况",index = 10)
    @Schema(title = "*达成情况")
    private String detailReachingRateName;

    /**
     * Not a column itself; when set, it replaces the text in column 10 each time the getter runs.
     */
    @ExcelIgnore
    @Schema(title = "*达成情况")
    private BigDecimal detailReachingRate;

    @ExcelProperty(value="*确认人",index = 11)
    @Schema(title = "确认人")
    private String comfirmUser;

    @ExcelProperty(value="*确认时间",index = 12)
    @Schema(title = "确认时间")
    private LocalDate comfirmDate;

    /**
     * These three fields stay off the sheet, so an imported row leaves them null until code sets
     * them.
     */
    @ExcelIgnore
    private String manualConfirmName;

    @ExcelIgnore
    private String manualConfirm;

    @ExcelIgnore
    private String deductionFrequency;

    @ExcelProperty(value="提交人",index = 13)
    @Schema(title = "提交人")
    private String commitUser;

    @ExcelProperty(value="提交时间",index = 14)
    @Schema(title = "提交时间")
    private LocalDateTime commitDate;

    // Derives the percentage text from the numeric rate when one is present
    public String getDetailReachingRateName() {
        // With no rate, whatever text was set directly, such as a value read from an imported
        // sheet, is returned unchanged.
        if (ObjectUtil.isNotEmpty(detailReachingRate)){
            // The stored text is overwritten, not just returned. For example, 85.50 becomes
            // "85.5%", and 100.00 becomes "100%" because toPlainString avoids the 1E+2 form.
            detailReachingRateName = detailReachingRate.stripTrailingZeros().toPlainString() + "%";
        }
        return detailReachingRateName;
    }

}
