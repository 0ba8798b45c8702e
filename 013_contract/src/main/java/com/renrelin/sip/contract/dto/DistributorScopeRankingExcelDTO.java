/*
 * Maps one row of the distributor ranking spreadsheet to fields through EasyExcel. Each
 * @ExcelProperty index fixes the column position from 0 to 12, and its value gives the header
 * text. Fields marked @ExcelIgnore take no column, so reading a sheet fills only the display names
 * and leaves the matching code fields and rowIndex for other code to set.
 */
package com.renrelin.sip.contract.dto;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 经销商范围排名 excelDto
 */
@Data
public class DistributorScopeRankingExcelDTO {

    @ExcelProperty(value = "*返利编码",index = 0)
    @Schema(title = "返利 info code")
    private String rebateCode;

    @ExcelProperty(value = "业务单元",index = 1)
    @Schema(title = "业务单元")
    private String businessZoneName;

    @ExcelProperty(value = "*返利名称",index = 2)
    @Schema(title = "返利 info name")
    private String rabateName;

    @ExcelProperty(value = "*返利类型",index = 3)
    @Schema(title = "系统内条款明细[费用类型]")
    private String expenseTypeName;

    @ExcelProperty(value = "*返利频率",index = 4)
    @Schema(title = "扣款频率/返利频率 字典值  名称")
    private String deductionFrequencyName;

    /**
     * Typed as Integer, so the cell in this column has to hold a whole number to be read.
     */
    @ExcelProperty(value = "*费用年月",index = 5)
    @Schema(title = "费用年月 ")
    private Integer yearMonth;

    /**
     * The sheet holds only the condition's display name; calculationCondition below is excluded
     * from the columns and is not filled by reading.
     */
    @ExcelProperty(value = "*返利条件",index = 6)
    private String calculationConditionName;

    @ExcelIgnore
    private String calculationCondition;

    @ExcelProperty(value = "*经销商编码",index = 7)
    @Schema(title = "经销商编码")
    private String soldToCode;

    @ExcelProperty(value = "*经销商名称",index = 8)
    @Schema(title = "经销商名称")
    private String soldToName;

    @ExcelProperty(value = "*达成指标",index = 9)
    @Schema(title = "指标")
    private String confirmRulesRemark;

    /**
     * The ranking column is read as text rather than as a number.
     */
    @ExcelProperty(value = "*排名",index = 10)
    @Schema(title = "排名")
    private String achieveResults;

    @ExcelProperty(value = "*确认人",index = 11)
    @Schema(title = "确认人")
    private String comfirmUser;

    @ExcelProperty(value = "*确认时间",index = 12)
    @Schema(title = "确认时间")
    private String comfirmDate;

    @ExcelIgnore
    private String manualConfirmName;
    @ExcelIgnore
    private String manualConfirm;

    @ExcelIgnore
    private String deductionFrequency;

    /**
     * Bound to no column, so reading the sheet never sets it.
     */
    @ExcelIgnore
    private Integer rowIndex;
}
