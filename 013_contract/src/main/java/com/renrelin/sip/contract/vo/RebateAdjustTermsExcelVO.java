/*
 * Row model for the rebate adjustment spreadsheet. EasyExcel binds the eight starred columns to
 * the fields by index 0 to 7. Fields marked ExcelIgnore are neither read from nor written to the
 * sheet. Lombok generates the accessors.
 */
package com.renrelin.sip.contract.vo;

import com.alibaba.excel.annotation.ExcelIgnore;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

@Data
public class RebateAdjustTermsExcelVO {
    /**
     * Column 0. The schema note says a rebate record has only one sold-to party.
     */
    @ExcelProperty(value = "*售达方编码", index = 0)
    @Schema(title = "售达方，rebate 1条记录只1个售达方")
    private String soldToCode;

    @ExcelIgnore
    @Schema(title = "售达 名称")
    private String soldToName;

    /**
     * The sheet carries only the business unit name in column 1, so this id is never bound from a
     * cell.
     */
    @ExcelIgnore
    @Schema(title = "业务单元")
    private Long businessZoneId;

    @ExcelProperty(value = "*业务单元", index = 1)
    @Schema(title = "业务单元名称")
    private String businessZoneName;

    @ExcelProperty(value = "*返利名称", index = 2)
    @Schema(title = "返利名称")
    private String kacName;

    @ExcelIgnore
    @Schema(title = "系统内条款明细[费用类型]")
    private String expenseTypeCode;

    @ExcelProperty(value = "*返利类型", index = 3)
    @Schema(title = "系统内条款明细[费用类型]")
    private String expenseTypeName;

    @ExcelProperty(value = "*SKU编码", index = 4)
    @Schema(title = "SKU编码")
    private String skuCode;

    @ExcelIgnore
    @Schema(title = "SKU名称")
    private String skuName;

    /**
     * Column 5 is read as an Integer, so the cell must hold a whole number.
     */
    @ExcelProperty(value = "*费用年月", index = 5)
    @Schema(title = "费用归属年月")
    private Integer expenseMonth;

    /**
     * BigDecimal keeps the adjustment amount exact, with no floating-point rounding.
     */
    @ExcelProperty(value = "*调整金额", index = 6)
    @Schema(title = "调整金额")
    private BigDecimal adjustAmount;

    @ExcelProperty(value = "*调整原因", index = 7)
    @Schema(title = "备注/调整原因")
    private String remark;

    /**
     * The adjusting user and time are not columns in the sheet.
     */
    @ExcelIgnore
    @Schema(title = "调整人")
    private String adjustUser;

    @ExcelIgnore
    @Schema(title = "调整时间")
    private LocalDateTime adjustDate;

}
