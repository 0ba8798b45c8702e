/*
 * Holds one row of the rebate manual-confirmation spreadsheet for EasyExcel reading and writing,
 * with Swagger schema titles for API documentation. The index on each @ExcelProperty fixes the
 * column position, so columns 0 to 11 map by position rather than by header text. The last three
 * fields are marked @ExcelIgnore, so they are set and read only in code.
 */
package com.renrelin.sip.contract.dto;

import com.alibaba.excel.annotation.ExcelIgnore;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
@Schema(title = "返利人工确认Dto")
public class ContractRebateManualConfirmExcelDTO {
    @ExcelProperty(value = "客户编码",index = 0)
    @Schema(title = "售达方code/客户code")
    private String soldToCode;
    @ExcelProperty(value = "客户名称",index = 1)
    @Schema(title = "售达方名称/客户名称")
    private String soldToName;
    @ExcelProperty(value = "返利编码",index = 2)
    @Schema(title = "返利 info code")
    private String rebateCode;
    @ExcelProperty(value = "返利名称",index = 3)
    @Schema(title = "返利 info name")
    private String rabateName;
    @ExcelProperty(value = "返利类型",index = 4)
    @Schema(title = "系统内条款明细[费用类型]")
    private String expenseTypeName;
    @ExcelProperty(value = "返利频率",index = 5)
    @Schema(title = "扣款频率/返利频率 字典值  名称")
    private String deductionFrequencyName;
    @ExcelProperty(value = "费用年月",index = 6)
    @Schema(title = "费用年月 ")
    private Integer yearMonth;
    @ExcelProperty(value = "达成指标",index = 7)
    @Schema(title = "达成指标 ")
    private String indicator;
    /**
     * The header states the unit is percent, so a cell holding 85 is taken as 85 percent, not
     * 0.85.
     */
    @ExcelProperty(value = "*达成比率 单位%",index = 8)
    @Schema(title = "返利人工确认百分比")
    private BigDecimal reachingRate;
    @ExcelProperty(value = "*达成情况描述",index = 9)
    @Schema(title = "达成情况描述")
    private String remark;
    @ExcelProperty(value = "*确认人",index = 10)
    @Schema(title = "确认人")
    private String comfirmUser;
    @ExcelProperty(value = "*确认时间",index = 11)
    @Schema(title = "确认时间")
    private String comfirmDate;
    /**
     * Neither this field nor the two below it has an Excel column. An export leaves them out, and
     * an import leaves them null until code fills them.
     */
    @ExcelIgnore//导出忽略
    private String manualConfirmName;
    @ExcelIgnore//是否人工确认
    private String manualConfirm;
    @ExcelIgnore
    private String deductionFrequency;

    /**
     * Declaring the full constructor removes Java's implicit default one, so this empty
     * constructor keeps no-argument creation available.
     */
    public ContractRebateManualConfirmExcelDTO() {
    }

    /**
     * Arguments follow field declaration order, with the three Excel-ignored fields last.
     */
    public ContractRebateManualConfirmExcelDTO(String soldToCode, String soldToName, String rebateCode, String rabateName, String expenseTypeName, String deductionFrequencyName, Integer yearMonth, String indicator, BigDecimal reachingRate, String remark, String comfirmUser, String comfirmDate, String manualConfirmName, String manualConfirm, String deductionFrequency) {
        this.soldToCode = soldToCode;
        this.soldToName = soldToName;
        this.rebateCode = rebateCode;
        this.rabateName = rabateName;
        this.expenseTypeName = expenseTypeName;
        this.deductionFrequencyName = deductionFrequencyName;
        this.yearMonth = yearMonth;
        this.indicator = indicator;
        this.reachingRate = reachingRate;
        this.remark = remark;
        this.comfirmUser = comfirmUser;
        this.comfirmDate = comfirmDate;
        this.manualConfirmName = manualConfirmName;
        this.manualConfirm = manualConfirm;
        this.deductionFrequency = deductionFrequency;
    }
}
