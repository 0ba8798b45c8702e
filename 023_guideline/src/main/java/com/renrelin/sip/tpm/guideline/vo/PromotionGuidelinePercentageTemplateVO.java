/*
 * Excel row model for downloading and importing fee-ratio guidelines. It has eight indexed
 * columns; the two dates use LocalDateConverter and the percentage uses BigDecimalFormatConverter.
 * Two string keys are derived from different subsets of the fields.
 */
package com.renrelin.sip.tpm.guideline.vo;

import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.common.converter.LocalDateConverter;
import com.renrelin.sip.tpm.guideline.converter.BigDecimalFormatConverter;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 费用比例管理下载模板VO
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PromotionGuidelinePercentageTemplateVO {
    @Schema(title = "规则名称")
    @ExcelProperty(value = "*规则名称",index = 0)
    private String guidelineName;

    /**
     * Start and end dates pass through LocalDateConverter in both directions instead of the
     * default cell handling.
     */
    @Schema(title = "开始日期")
    @ExcelProperty(value = "*生效开始时间",index = 1,converter = LocalDateConverter.class)
    private LocalDate startDate;

    @Schema(title = "结束日期")
    @ExcelProperty(value = "*生效结束时间",index = 2,converter = LocalDateConverter.class)
    private LocalDate endDate;

    @Schema(title = "管控级别")
    @ExcelProperty(value = "*管控级别",index = 3)
    private String controlLevel;

    @Schema(title = "*经销商渠道类型")
    @ExcelProperty(value = "*经销商渠道类型",index = 4)
    private String channelCode;

    @Schema(title = "*经销商渠道类型")
    @ExcelProperty(value = "经销商渠道类型名称",index = 5)
    private String channelName;


    /**
     * The percentage column goes through BigDecimalFormatConverter.
     */
    @Schema(title = "综合费比")
    @ExcelProperty(value = "*综合费比%",index = 6,converter = BigDecimalFormatConverter.class)
    private BigDecimal comprehensivePercentage;

    @Schema(title = "备注")
    @ExcelProperty(value = "备注",index = 7)
    private String remark;


    /**
     * Concatenates every column except remark, in column order. Null fields add "null", so a blank
     * row gives seven "null" strings joined together. The dates add their ISO text, and the
     * percentage keeps its scale.
     */
    @Schema(title = "导入停止Key")
    public String getImportEndKey() {
        return this.guidelineName
                + this.startDate
                + this.endDate
                + this.controlLevel
                + this.channelCode
                + this.channelName
                + this.comprehensivePercentage;
    }

    /**
     * Uses only name, dates, control level and remark. Two rows that differ only in channel or
     * percentage therefore share a dimension key.
     */
    @Schema(title = "导入维度Key")
    public String getDimensionKey() {
        return this.guidelineName
                + this.startDate
                + this.endDate
                + this.controlLevel
                + this.remark;
    }
}
