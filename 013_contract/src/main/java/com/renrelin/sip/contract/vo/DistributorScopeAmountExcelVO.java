/*
 * Maps one row of the distributor-scope amount spreadsheet for EasyExcel. Each ExcelProperty index
 * fixes the column position and its header text, covering columns 0 to 12. Fields marked
 * ExcelIgnore are neither read from nor written to the sheet.
 */
package com.renrelin.sip.contract.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 经销商范围金额 excelVO
 */
@Data
public class DistributorScopeAmountExcelVO {
    @ExcelProperty(value = "返利编码", index = 0)
    @Schema(title = "返利 info code")
    private String rebateCode;
    @ExcelProperty(value = "业务单元", index = 1)
    @Schema(title = "业务单元")
    private String businessZoneName;
    @ExcelProperty(value = "返利名称", index = 2)
    @Schema(title = "返利 info name")
    private String rabateName;
    @ExcelProperty(value = "返利类型", index = 3)
    @Schema(title = "系统内条款明细[费用类型]")
    private String expenseTypeName;
    @ExcelProperty(value = "返利频率", index = 4)
    @Schema(title = "扣款频率/返利频率 字典值  名称")
    private String deductionFrequencyName;
    @ExcelProperty(value = "费用年月", index = 5)
    @Schema(title = "费用年月 ")
    private Integer yearMonth;
    @ExcelProperty(value = "*经销商编码", index = 6)
    @Schema(title = "售达方code/客户code")
    private String soldToCode;
    @ExcelProperty(value = "*经销商名称", index = 7)
    @Schema(title = "售达方名称/客户名称")
    private String soldToName;
    /**
     * Held as text, so the cell value is not parsed into a number by this class.
     */
    @ExcelProperty(value = "*金额", index = 8)
    @Schema(title = "金额")
    private String achieveAmount;
    @ExcelProperty(value = "*确认人", index = 9)
    @Schema(title = "确认人")
    private String comfirmUser;
    @ExcelProperty(value = "*确认时间", index = 10)
    @Schema(title = "确认时间")
    private LocalDate comfirmDate;
    /**
     * These three fields have no column, so they only hold values set in code.
     */
    @ExcelIgnore
    private String manualConfirmName;
    @ExcelIgnore
    private String manualConfirm;
    @ExcelIgnore
    private String deductionFrequency;
    /**
     * Indexes resume at 11 after the ignored fields, so the sheet columns stay contiguous even
     * though the fields are not.
     */
    @ExcelProperty(value = "提交人", index = 11)
    @Schema(title = "提交人")
    private String commitUser;
    @ExcelProperty(value = "提交时间", index = 12)
    @Schema(title = "提交时间")
    private LocalDateTime commitDate;
}
