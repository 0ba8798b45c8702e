/*
 * Describes one row of an Excel sheet of points results for EasyExcel. Each field marked with a
 * column index is read from or written to that column, 0 through 14. Fields marked to be ignored
 * stay out of the sheet. The achievement-rate text in column 10 is built by a hand-written getter,
 * which Lombok leaves in place.
 */
package com.renrelin.sip.contract.vo;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;

@Data
public class AutomaticCalculationOfPointsExcelVO {

    @ExcelProperty(value = "客户编码", index = 0)
    @Schema(title = "售达方code/客户code")
    private String soldToCode;

    @ExcelProperty(value = "业务单元", index = 1)
    @Schema(title = "业务单元")
    private String businessZoneName;

	@ExcelProperty(value = "客户名称", index = 2)
	@Schema(title = "售达方名称/客户名称")
	private String soldToName;

    @ExcelProperty(value = "返利编码", index = 3)
    @Schema(title = "返利 info code")
    private String rebateCode;

    @ExcelProperty(value = "返利名称", index = 4)
    @Schema(title = "返利 info name")
    private String rabateName;

	@ExcelProperty(value = "返利类型", index = 5)
	@Schema(title = "系统内条款明细[费用类型]")
	private String expenseTypeName;

    @ExcelProperty(value = "返利频率", index = 6)
    @Schema(title = "扣款频率/返利频率 字典值  名称")
    private String deductionFrequencyName;

	@ExcelProperty(value = "费用年月", index = 7)
	@Schema(title = "费用年月 ")
	private Integer yearMonth;

    @ExcelProperty(value = "*指标", index = 8)
    @Schema(title = "指标")
    private String confirmRulesRemark;

    @ExcelProperty(value = "*指标值", index = 9)
    @Schema(title = "指标值")
    private String achieveResults;

    @ExcelProperty(value = "*达成情况", index = 10)
    @Schema(title = "*达成情况")
    private String detailReachingRateName;

    /**
     * Not a sheet column itself; its value feeds column 10 through getDetailReachingRateName.
     */
    @ExcelIgnore
    @Schema(title = "*达成情况")
    private BigDecimal detailReachingRate;

    @ExcelProperty(value = "*确认人", index = 11)
    @Schema(title = "确认人")
    private String comfirmUser;

    @ExcelProperty(value = "*确认时间", index = 12)
    @Schema(title = "确认时间")
    private LocalDate comfirmDate;

    /**
     * The three ignored fields below are carried on the object only and never appear in the sheet.
     */
    @ExcelIgnore
    private String manualConfirmName;

    @ExcelIgnore
    private String manualConfirm;

    @ExcelIgnore
    private String deductionFrequency;

	@ExcelProperty(value = "提交人", index = 13)
	@Schema(title = "提交人")
	private String commitUser;

	@ExcelProperty(value = "提交时间", index = 14)
	@Schema(title = "提交时间")
	private LocalDateTime commitDate;

	/**
	 * When the rate is set, the getter rebuilds the text and stores it in the field, so the stored
	 * name is overwritten as a side effect. For example, 85.50 strips to 85.5 and gives "85.5%",
	 * and 100.00 gives "100%". When the rate is null, the existing text is returned unchanged.
	 */
	public String getDetailReachingRateName(){
        if(ObjectUtil.isNotEmpty(detailReachingRate)){
            detailReachingRateName = detailReachingRate.stripTrailingZeros().toPlainString()+"%";
        }
		return detailReachingRateName;
	}
}
