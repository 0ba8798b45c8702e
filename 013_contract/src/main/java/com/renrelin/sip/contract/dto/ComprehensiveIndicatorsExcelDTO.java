/*
 * Row model for an Excel sheet of rebate achievement confirmations, with each exported field
 * pinned to a column index from 0 to 14. Lombok's @Data generates the accessors that EasyExcel
 * uses to fill and read each field, and fields marked @ExcelIgnore travel with the row but never
 * map to a cell.
 */
package com.renrelin.sip.contract.dto;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class ComprehensiveIndicatorsExcelDTO {
    /**
     * The explicit index fixes the column position, so reordering fields in the class does not
     * move columns.
     */
    @ExcelProperty(value = "*客户编码", index = 0)
    @Schema(title = "售达方code/客户code")
    private String soldToCode;
    @ExcelProperty(value = "业务单元", index = 1)
    @Schema(title = "业务单元")
    private String businessZoneName;
    @ExcelProperty(value = "*客户名称", index = 2)
    @Schema(title = "售达方名称/客户名称")
    private String soldToName;
    @ExcelProperty(value = "*返利编码", index = 3)
    @Schema(title = "返利 info code")
    private String rebateCode;

    @ExcelProperty(value = "*返利名称", index = 4)
    @Schema(title = "返利 info name")
    private String rabateName;

    @ExcelProperty(value = "*返利类型", index = 5)
    @Schema(title = "系统内条款明细[费用类型]")
    private String expenseTypeName;

    @ExcelProperty(value = "*返利频率", index = 6)
    @Schema(title = "扣款频率/返利频率 字典值  名称")
    private String deductionFrequencyName;

    /**
     * Held as an Integer rather than a date, so the cell is converted as a number.
     */
    @ExcelProperty(value = "*费用年月", index = 7)
    @Schema(title = "费用年月 ")
    private Integer yearMonth;

    @ExcelProperty(value = "*达成指标", index = 8)
    @Schema(title = "达成指标 ")
    private String confirmRulesRemark;

    /**
     * Kept as text, and the header gives the unit as percent, so a value of 85 reads as 85%.
     */
    @ExcelProperty(value = "*达成比率 单位%", index = 9)
    @Schema(title = "返利人工确认百分比")
    private String reachingRate;

    @ExcelProperty(value = "*达成情况描述", index = 10)
    @Schema(title = "达成情况描述")
    private String remark;

    @ExcelProperty(value = "*确认人", index = 11)
    @Schema(title = "确认人")
    private String comfirmUser;
    /**
     * This is a String, while commitDate is a LocalDateTime, so only commitDate goes through date
     * conversion.
     */
    @ExcelProperty(value = "*确认时间", index = 12)
    @Schema(title = "确认时间")
    private String comfirmDate;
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
     * 行号
     */
    @ExcelIgnore
    private Integer rowIndex;

}
