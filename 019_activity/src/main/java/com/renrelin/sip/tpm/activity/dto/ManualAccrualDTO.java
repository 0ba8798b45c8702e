/*
 * Carries one row of a manual accrual spreadsheet import. Each field's ExcelProperty binds it to a
 * fixed column position from 0 to 13, Schema titles describe it for the OpenAPI docs, and Lombok's
 * Data supplies getters, setters, equals and toString.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 预提导入DTO
 */

@Data
@Schema(title = "预提导入DTO")
public class ManualAccrualDTO {

    /**
     * Read as an Integer, so the month cell must hold a numeric value rather than free text.
     */
    @Schema(title = "预提财务月")
    @ExcelProperty(value = "预提财务月",index = 0)
    private Integer financialMonth;

    @Schema(title = "客户编码")
    @ExcelProperty(value = "客户编码",index = 1)
    private String customerCode;

    @Schema(title = "客户名称")
    @ExcelProperty(value = "客户名称",index = 2)
    private String customerName;

    @Schema(title = "glAccount")
    @ExcelProperty(value = "GL Account",index = 3)
    private String glAccount;

    @Schema(title = "费用大类")
    @ExcelProperty(value = "费用大类",index = 4)
    private String expenseNameL1;

    @Schema(title = "费用类别")
    @ExcelProperty(value = "费用类别",index = 5)
    private String expenseNameL2;

    @Schema(title = "费用科目名称")
    @ExcelProperty(value = "费用科目名称",index = 6)
    private String expenseName;

    @Schema(title = "产品编码")
    @ExcelProperty(value = "产品编码",index = 7)
    private String materiel;

    @Schema(title = "产品名称")
    @ExcelProperty(value = "产品名称",index = 8)
    private String materielName;

    /**
     * The start and end dates stay as raw strings, and nothing here parses them or checks their
     * format or order.
     */
    @Schema(title = "活动预估开始时间")
    @ExcelProperty(value = "活动预估开始时间",index = 9)
    private String activityStartDate;

    @Schema(title = "活动预估结束时间")
    @ExcelProperty(value = "活动预估结束时间",index = 10)
    private String activityEndDate;

    @Schema(title = "Condition Type")
    @ExcelProperty(value = "Condition Type",index = 11)
    private String conditionType;

    /**
     * BigDecimal keeps the amount exact, with no floating-point rounding.
     */
    @Schema(title = "预提金额")
    @ExcelProperty(value = "预提金额",index = 12)
    private BigDecimal accrualAmount;

    @Schema(title = "备注")
    @ExcelProperty(value = "备注",index = 13)
    private String applyMessage;
}
