/*
 * Holds one row of a distributor rebate sheet for guided stores. EasyExcel maps each field to a
 * spreadsheet column, and Swagger Schema titles describe the fields for API docs. Lombok @Data
 * generates the accessors, equals, hashCode and toString, so the class carries no logic of its
 * own.
 */
package com.renrelin.sip.contract.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * @Title: DistributorHaveGuidedStoresExcelVO
 * @Description: 经销商 有导门店 返利
 */
@Data
public class DistributorHaveGuidedStoresExcelVO {
    /**
     * Column positions come from each index, 0 through 16 with no gaps, not from field order, so
     * changing an index means checking that no other field already uses it.
     */
    @ExcelProperty(value = "客户编码",index = 0)
    @Schema(title = "售达方code/客户code")
    private String  soldToCode;

    @ExcelProperty(value = "业务单元",index = 1)
    @Schema(title = "业务单元")
    private String  businessZoneName;

    @ExcelProperty(value = "客户名称",index = 2)
    @Schema(title = "售达方名称/客户名称")
    private String  soldToName;

    @ExcelProperty(value = "返利编码",index = 3)
    @Schema(title = "返利 info code")
    private String  rebateCode;

    @ExcelProperty(value = "返利名称",index = 4)
    @Schema(title = "返利 info name")
    private String  rabateName;
    
    @ExcelProperty(value = "返利类型",index = 5)
    @Schema(title = "系统内条款明细[费用类型]")
    private String  expenseTypeName;

    @ExcelProperty(value = "返利频率",index = 6)
    @Schema(title = "扣款频率/返利频率 字典值  名称")
    private String  deductionFrequencyName;

    /**
     * Typed as an Integer rather than a date type, so the cell is handled as a number.
     */
    @ExcelProperty(value = "费用年月",index = 7)
    @Schema(title = "费用年月 ")
    private Integer yearMonth;

    @ExcelProperty(value = "*有导门店名称",index = 8)
    @Schema(title = "有导门店名称")
    private String storeName;

    @ExcelProperty(value = "*有导门店编码",index = 9)
    @Schema(title = "有导门店编码")
    private String storeCode;

    /**
     * Typed as a String, like achieveAmount, so this class does no numeric parsing.
     */
    @ExcelProperty(value = "*有导门店P3M VPO",index = 10)
    @Schema(title = "有导门店P3M VPO")
    private String importVpo;

    @ExcelProperty(value = "*符合坎级",index = 11)
    @Schema(title = "符合坎级")
    private String thresholdLevelSettings;

    @ExcelProperty(value = "*有导门店P3M VPO金额",index = 12)
    @Schema(title = "有导门店P3M VPO金额")
    private String achieveAmount;

    @ExcelProperty(value = "*确认人",index = 13)
    @Schema(title = "确认人")
    private String comfirmUser;

    @ExcelProperty(value = "*确认时间",index = 14)
    @Schema(title = "确认时间")
    private LocalDate comfirmDate;

    @ExcelIgnore
    private String manualConfirmName;

    @ExcelIgnore
    private String manualConfirm;

    @ExcelIgnore
    private String deductionFrequency;

    @ExcelProperty(value = "提交人",index = 15)
    @Schema(title = "提交人")
    private String commitUser;

    /**
     * Unlike comfirmDate, which is a LocalDate, this keeps the time of day too.
     */
    @ExcelProperty(value = "提交时间",index = 16)
    @Schema(title = "提交时间")
    private LocalDateTime commitDate;


}
