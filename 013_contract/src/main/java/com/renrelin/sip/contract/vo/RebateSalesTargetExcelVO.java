/*
 * Describes one sheet row of sales targets: EasyExcel binds each field to the column whose header
 * matches its @ExcelProperty text, and Lombok @Data supplies the accessors.
 */
package com.renrelin.sip.contract.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class RebateSalesTargetExcelVO {

    @ExcelProperty("*客户编码/名称")
    private String soldToCodeAndName;

    @ExcelProperty("*业务单元")
    private String businessZone;

    @ExcelProperty("*范围类型")
    private String materialRangeType;

    @ExcelProperty("*范围名称")
    private String materialRange;

    @ExcelProperty("*年月")
    private Integer yearMonth;

    /**
     * The amount is kept as text here, while RebateSalesTargetVO carries it as BigDecimal.
     */
    @ExcelProperty("*销额目标金额（元）（含税）")
    @Schema(title = "金额（含税）单位：元")
    private String amount;
}
