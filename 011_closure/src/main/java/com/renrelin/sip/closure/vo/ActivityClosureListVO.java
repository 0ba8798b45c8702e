/*
 * Describes one activity-closure record row, used both as an API schema model and as an EasyExcel
 * export row. Fields marked ExcelIgnore stay in the API payload but produce no column. The
 * exported fields take fixed column positions 0 through 13. Lombok's Data generates the accessors,
 * equals, hashCode and toString.
 */
package com.renrelin.sip.closure.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * 活动结案 列表 对象
 *
 */
@Schema(title = "结案记录")
@Data
public class ActivityClosureListVO {

    /**
     * The two ids are API-only; a spreadsheet row carries the business codes at indexes 0 to 3
     * instead.
     */
    @Schema(title = "结案id")
    @ExcelIgnore
    private Long id;

    @Schema(title = "结案明细id")
    @ExcelIgnore
    private Long closureItemId;

    @Schema(title = "活动单号")
    @ExcelProperty(index = 0, value = "活动单号")
    private String activityCode;

    @Schema(title = "明细行号")
    @ExcelProperty(index = 1, value = "明细行号")
    private String activityItemCode;

    @Schema(title = "结案单号")
    @ExcelProperty(index = 2, value = "结案单号")
    private String closureCode;

    @Schema(title = "结案单行号")
    @ExcelProperty(index = 3, value = "结案单行号")
    private String closureItemCode;

    /**
     * Each code field here pairs with the name field just below it, which shares its title; only
     * the name becomes a column.
     */
    @Schema(title = "客户系统/平台")
    @ExcelIgnore
    private String accountGroupCode;

    @Schema(title = "客户系统/平台")
    @ExcelProperty(index = 4, value = "客户系统/平台")
    private String accountGroupName;

    @Schema(title = "经销商")
    @ExcelIgnore
    private String soldToCode;

    @Schema(title = "经销商")
    @ExcelProperty(index = 5, value = "经销商")
    private String soldToName;

    @Schema(title = "供应商")
    @ExcelIgnore
    private String vendorCode;

    @Schema(title = "供应商")
    @ExcelProperty(index = 6, value = "供应商")
    private String vendorName;

    /**
     * The Boolean stays out of the export; its text counterpart isFinalName fills column 7.
     */
    @Schema(title = "是否是最终结案")
    @ExcelIgnore
    private Boolean isFinal;

    @Schema(title = "是否是最终结案")
    @ExcelProperty(index = 7, value = "是否是最终结案")
    private String isFinalName;

    @Schema(title = "结案金额（含税）")
    @ExcelProperty(index = 8, value = "结案金额（含税）")
    private BigDecimal closureWithTaxAmount;

    @Schema(title = "结案税额")
    @ExcelProperty(index = 9, value = "结案税额")
    private BigDecimal taxAmount;

    @Schema(title = "结案金额（未税）")
    @ExcelProperty(index = 10, value = "结案金额（未税）")
    private BigDecimal closureWithoutTaxAmount;

    /**
     * The raw status is not exported; statusName fills column 11.
     */
    @Schema(title = "结案状态")
    @ExcelIgnore
    private String status;

    @Schema(title = "结案状态")
    @ExcelProperty(index = 11, value = "结案状态")
    private String statusName;

    @Schema(title = "申请人")
    @ExcelProperty(index = 12, value = "申请人")
    private String applyUserName;

    @Schema(title = "申请时间")
    @ExcelProperty(index = 13, value = "申请时间")
    private LocalDateTime applyTime;

    /**
     * The nested per-month list cannot map to a single cell, so it is excluded from the export.
     */
    @Schema(title = "结案按月拆分对象列表")
    @ExcelIgnore
    private List<SplitVO> splitList;

    /**
     * One monthly slice of a closure, carrying its tax-inclusive and tax-exclusive amounts.
     */
    @Data
    @Schema(title = "结案按月拆分对象")
    public static class SplitVO {

        @Schema(title = "费用年月")
        private Integer expenseYearMonth;

        @Schema(title = "结案金额（含税）")
        private BigDecimal closureWithTaxAmount;

        @Schema(title = "结案金额（未税）")
        private BigDecimal closureWithoutTaxAmount;
    }
}
