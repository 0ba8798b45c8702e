/*
 * Excel row model for the display-fee guideline template: five fixed-position columns, with the
 * unit price read and written through a custom converter. The two derived keys are built from the
 * same concatenation of all five cells.
 */
package com.renrelin.sip.tpm.guideline.vo;

import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.tpm.guideline.converter.BigDecimalFormatConverter;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 陈列费政策目录管理模板VO
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PromotionGuidelineDisplayTemplateVO {
    @ExcelProperty(value = "*陈列形式",index = 0)
    @Schema(title = "陈列形式")
    private String displayTypeName;

    @ExcelProperty(value = "*门店面积等级",index = 1)
    @Schema(title = "门店面积等级")
    private String areaLevelName;

    @ExcelProperty(value = "*费用城市类型",index = 2)
    @Schema(title = "费用城市类型")
    private String cityLevelName;

    @ExcelProperty(value = "*零售属性",index = 3)
    @Schema(title = "零售属性")
    private String retailAttributeName;

    /**
     * The unit price cell goes through BigDecimalFormatConverter rather than EasyExcel's default
     * BigDecimal conversion.
     */
    @ExcelProperty(value = "*单价",index = 4,converter = BigDecimalFormatConverter.class)
    @Schema(title = "单价")
    private BigDecimal unitPrice;

    /**
     * Joins all five fields in column order. A null field adds the literal text "null", so an
     * empty row yields "nullnullnullnullnull". BigDecimal keeps its scale, so 12.5 and 12.50 give
     * different keys.
     */
    @Schema(title = "导入停止Key")
    public String getImportEndKey() {
        return this.displayTypeName
                + this.areaLevelName
                + this.cityLevelName
                + this.retailAttributeName
                + this.unitPrice;
    }

    /**
     * Same concatenation as the import end key, so the two keys are equal for every row.
     */
    @Schema(title = "导入维度Key")
    public String getDimensionKey() {
        return this.displayTypeName
                + this.areaLevelName
                + this.cityLevelName
                + this.retailAttributeName
                + this.unitPrice;
    }
}
