/*
 * Holds one row of a project import spreadsheet read with EasyExcel, where the listed converters
 * turn cells into Boolean, BigDecimal and LocalDate values. Three getters join groups of fields
 * into plain strings: main project data, one detail line with its scope limits, and one split
 * line. Rows with equal values in a group get equal strings, so each string can act as a grouping
 * key. splitString trims a header title down to the text after its <br/> break.
 */
package com.renrelin.sip.tpm.activity.domain.activity.excel.data;

import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.excel.config.Constants;
import com.renrelin.sip.common.converter.LocalDateConverter;
import com.renrelin.sip.tpm.activity.domain.activity.excel.converter.BigDecimalConverter;
import com.renrelin.sip.tpm.activity.domain.activity.excel.converter.BigDecimalRadioDivideHundredConverter;
import com.renrelin.sip.tpm.activity.domain.activity.excel.converter.BooleanConverter;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.extern.slf4j.Slf4j;

/**
 * callSuper = true makes equals and hashCode also compare the fields inherited from
 * ExcelMessageObj, so two rows with the same cells can still differ.
 */
@Slf4j
@Data
@EqualsAndHashCode(callSuper = true)
public class ProjectImportData extends ExcelMessageObj {
    @Schema(title = "业务单元")
    private String businessZoneId;
    @Schema(title = "项目方案名称")
    private String projectName;
    @Schema(title = "项目主题")
    private String projectTheme;
    @Schema(title = "是否专款")
    @ExcelProperty(converter = BooleanConverter.class)
    private Boolean isSpecialFund;
    @Schema(title = "是否二次分解")
    @ExcelProperty(converter = BooleanConverter.class)
    private Boolean needSplitDown;
    @Schema(title = "要求分解至层级")
    private String splitDownToLevel;
    @Schema(title = "预算编码")
    private String budgetCode;
    @Schema(title = "倒签说明")
    private String dateBackReason;
    @Schema(title = "备注")
    private String purposeAndMechanism;
    @Schema(title = "方案类型")
    private String expenseType;
    @Schema(title = "执行系统")
    private String executiveSystem;
    @Schema(title = "执行模板")
    private String executionTemplate;
    @Schema(title = "申请金额")
    @ExcelProperty(converter = BigDecimalConverter.class)
    private BigDecimal amount;
    @Schema(title = "核销方式")
    private String paymentMethod;
    @Schema(title = "预估税率")
    @ExcelProperty(converter = BigDecimalRadioDivideHundredConverter.class)
    private BigDecimal taxRate;
    @Schema(title = "预计销售额")
    @ExcelProperty(converter = BigDecimalConverter.class)
    private BigDecimal planGs;
    @Schema(title = "方案开始时间")
    @ExcelProperty(converter = LocalDateConverter.class)
    private LocalDate startDate;
    @Schema(title = "方案结束时间")
    @ExcelProperty(converter = LocalDateConverter.class)
    private LocalDate endDate;
    @Schema(title = "可申请截止时间")
    @ExcelProperty(converter = LocalDateConverter.class)
    private LocalDate applyEndDate;
    @Schema(title = "方案说明")
    private String remark;

    @Schema(title = "组织层级")
    private String hierarchy;

    @Schema(title = "产品范围类型")
    private String materialTagType;
    @Schema(title = "范围编码(名称)（多个用,分割）")
    private String materialRange;

    /**
     * Stored as a whole number, so a month written as the title shows comes in as, for example,
     * 202401.
     */
    @Schema(title = "月份(yyyyMM)")
    private Integer splitMonth;
    @Schema(title = "金额")
    @ExcelProperty(converter = BigDecimalConverter.class)
    private BigDecimal splitAmount;

    /**
     * Each of these titles has a group heading and a column name joined by <br/>; splitString
     * returns only the column name.
     */
    @Schema(title = "范围限定（多个用,分割）<br/>组织范围")
    private String hierarchyRange;
    @Schema(title = "范围限定（多个用,分割）<br/>渠道范围")
    private String channelRange;
    @Schema(title = "范围限定（多个用,分割）<br/>经销商分类")
    private String distributorTypeRange;
    @Schema(title = "范围限定（多个用,分割）<br/>系统范围")
    private String accountGroupRange;
    @Schema(title = "范围限定（多个用,分割）<br/>客户清单")
    private String soldToRange;
    @Schema(title = "范围限定（多个用,分割）<br/>产品范围类型")
    private String materialTagTypeRange;
    @Schema(title = "范围限定（多个用,分割）<br/>产品范围编码(名称)")
    private String materialSeriesRange;
    @Schema(title = "范围限定（多个用,分割）<br/>门店零售属性")
    private String storeRetailAttributeRange;
    @Schema(title = "范围限定（多个用,分割）<br/>门店城市级别")
    private String storeCityLevelRange;
    @Schema(title = "范围限定（多个用,分割）<br/>门店面积等级")
    private String storeAreaLevelRange;
    @Schema(title = "范围限定（多个用,分割）<br/>位置属性")
    private String storeStatsRange;
    @Schema(title = "范围限定（多个用,分割）<br/>门店清单")
    private String storeRange;

    /**
     * Unlike planGs, this field names no converter. Its value is part of getMainInfoDimension.
     */
    @Schema(title = "预估活动销额")
    private BigDecimal projectPlanGs;
    @Schema(title = "附件名称")
    private String attachment;

    /**
     * Values are joined with no separator, and a null field adds the text "null", so an empty cell
     * and a missing one can give different keys.
     */
    public String getMainInfoDimension() {
        return businessZoneId + projectName + projectTheme + isSpecialFund + needSplitDown + splitDownToLevel + budgetCode + dateBackReason + purposeAndMechanism + projectPlanGs;
    }

    /**
     * BigDecimal.toString keeps scale, so an amount of 1.0 and one of 1.00 give different strings.
     * Dates are added in ISO form, such as 2024-01-31.
     */
    public String getDetailDimension() {
        return  expenseType + executiveSystem + executionTemplate + amount + paymentMethod + taxRate + planGs + startDate + endDate + applyEndDate + remark +
                hierarchyRange + channelRange + distributorTypeRange + accountGroupRange + soldToRange + materialTagTypeRange + materialSeriesRange +
                storeRetailAttributeRange + storeCityLevelRange + storeAreaLevelRange + storeStatsRange + storeRange;
    }

    public String getSplitDimension() {
        return hierarchy + materialTagType + materialRange;
    }

    /**
     * The input must not be null. If it contains Constants.TITLE_SEPARATOR and splitting gives two
     * or more parts, the second part is returned trimmed, so "A<br/> B" gives "B". Any later parts
     * are dropped.
     */
    public static String splitString(String input) {
        if (input.contains(Constants.TITLE_SEPARATOR)) {
            // The split uses the literal "<br/>", not the constant. String.split drops trailing
            // empty strings, so "A<br/>" gives one part and the input comes back unchanged.
            String[] parts = input.split("<br/>");
            if (parts.length > 1) {
                return parts[1].trim();
            }
        }
        return input;
    }
}
