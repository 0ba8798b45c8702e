/*
 * Describes one spreadsheet row for EasyExcel: each ExcelProperty field is bound to a fixed column
 * index from 0 to 12 under a Chinese header, while ExcelIgnore fields have no column and are set
 * only in code.
 */
package com.renrelin.sip.contract.dto;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, including the
 * ignored ones.
 */
@Data
public class AutomaticCalculationOfProportionExcelDTO {

    @ExcelProperty(value = "*客户编码",index = 0)
    @Schema(title = "售达方code/客户code")
    private String soldToCode;

    @ExcelProperty(value = "业务单元",index = 1)
    @Schema(title = "业务单元")
    private String businessZoneName;

    @ExcelProperty(value = "*客户名称",index = 2)
    @Schema(title = "售达方名称/客户名称")
    private String soldToName;

    @ExcelProperty(value = "*返利编码",index = 3)
    @Schema(title = "返利 info code")
    private String rebateCode;

    @ExcelProperty(value = "*返利名称",index = 4)
    @Schema(title = "返利 info name")
    private String rabateName;

    @ExcelProperty(value = "*返利类型",index = 5)
    @Schema(title = "系统内条款明细[费用类型]")
    private String expenseTypeName;
    /**
     * 扣款频率名称
     */
    @ExcelProperty(value = "*返利频率",index = 6)
    @Schema(title = "扣款频率/返利频率 字典值  名称")
    private String deductionFrequencyName;


    /**
     * Declared as Integer, so a cell that cannot be converted to a number fails conversion for
     * this row.
     */
    @ExcelProperty(value = "*费用年月",index = 7)
    @Schema(title = "费用年月 ")
    private Integer yearMonth;


    @ExcelProperty(value = "*返利条件",index = 8)
    private String calculationConditionName;

    /**
     * Has no column; column 8 fills only calculationConditionName.
     */
    @ExcelIgnore
    private String calculationCondition;


    @ExcelProperty(value = "*达成指标",index = 9)
    @Schema(title = "指标")
    private String confirmRulesRemark;

    @ExcelProperty(value = "*指标值",index = 10)
    @Schema(title = "指标值")
    private String achieveResults;

    @ExcelProperty(value = "*确认人",index = 11)
    @Schema(title = "确认人")
    private String comfirmUser;

    /**
     * Kept as a String, so the cell text is stored without any date parsing.
     */
    @ExcelProperty(value = "*确认时间",index = 12)
    @Schema(title = "确认时间")
    private String comfirmDate;


    /**
     * Not in the sheet; set only in code.
     */
    @ExcelIgnore
    private String manualConfirmName;

    @ExcelIgnore
    private String manualConfirm;

    /**
     * 扣款频率编码
     */
    @ExcelIgnore
    private String deductionFrequency;

    /**
     * 索引
     */
    @ExcelIgnore
    private  Integer rowIndex;

}
