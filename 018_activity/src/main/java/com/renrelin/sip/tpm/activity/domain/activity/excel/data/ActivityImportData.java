/*
 * Holds one row of an activity import spreadsheet, with each column read into a field; dates,
 * decimals and the store count go through column converters, and the rest stay raw text. The row's
 * two methods build string keys from those fields. The main-info key covers the activity header
 * columns, and the detail key adds the expanded item columns to it. Each row also carries its own
 * list of error messages.
 */
package com.renrelin.sip.tpm.activity.domain.activity.excel.data;

import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.excel.data.ExcelRowObj;
import com.renrelin.sip.common.converter.LocalDateConverter;
import com.renrelin.sip.tpm.activity.domain.activity.excel.converter.BigDecimalConverter;
import com.renrelin.sip.tpm.activity.domain.activity.excel.converter.BigDecimalRadioConverter;
import com.renrelin.sip.tpm.activity.domain.activity.excel.converter.BigDecimalRadioDivideHundredConverter;
import com.renrelin.sip.tpm.activity.domain.activity.excel.converter.IntegerConverter;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

/**
 * @ClassName ActivityImportData
 * @Description 活动导入的数据
 */
@Data
@Slf4j
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = true)
public class ActivityImportData extends ExcelRowObj{

    /**
     * Code-or-name columns such as this one are kept as the raw cell text. Matching them to real
     * records happens outside this class.
     */
    @Schema(title = "项目方案编码/名称")
    private String project;

    @Schema(title = "活动名称")
    private String activityName;

    @Schema(title = "活动开始时间")
    @ExcelProperty(converter = LocalDateConverter.class)
    private LocalDate activityStartDate;

    @Schema(title = "活动结束时间")
    @ExcelProperty(converter = LocalDateConverter.class)
    private LocalDate activityEndDate;

    @Schema(title = "倒签说明")
    private String dateBackReason;

    @Schema(title = "备注")
    private String remark;

    @Schema(title = "方案类型编码/名称")
    private String expenseType;

    @Schema(title = "活动形式编码/名称")
    private String activityMechanism;

    @Schema(title = "系统/EC平台编码/名称")
    private String accountGroup;

    @Schema(title = "经销商编码/名称")
    private String soldTo;

    @Schema(title = "供应商编码/名称")
    private String vendor;

    @Schema(title = "送达方编码/名称")
    private String shipTo;

    @Schema(title = "组织层级")
    private String hierarchy;

    @Schema(title = "成本中心")
    private String costCenter;

    @Schema(title = "产品范围类型")
    private String materialTagType;

    @Schema(title = "范围编码(名称)（多个用,分割）")
    private String materialRange;

    @Schema(title = "渠道名称")
    private String channel;

    @Schema(title = "核销方式")
    private String paymentMethod;

    /**
     * Tax rate and points each use their own converter, so the two percentage-like columns are not
     * read by the same rule.
     */
    @Schema(title = "税率")
    @ExcelProperty(converter = BigDecimalRadioDivideHundredConverter.class)
    private BigDecimal taxRate;

    @Schema(title = "计算方式")
    private String calculationType;

    @Schema(title = "销量基数")
    private String calcSalesBasis;

    @Schema(title = "点数（%）")
    @ExcelProperty(converter = BigDecimalRadioConverter.class)
    private BigDecimal ratio;

    @Schema(title = "销量预估")
    @ExcelProperty(converter = BigDecimalConverter.class)
    private BigDecimal salesForecast;

    @Schema(title = "销量上限（%）")
    @ExcelProperty(converter = BigDecimalRadioConverter.class)
    private BigDecimal paymentCeiling;

    @Schema(title = "门店编码")
    private String storeCode;

    @Schema(title = "申请金额")
    @ExcelProperty(converter = BigDecimalConverter.class)
    private BigDecimal amount;

    @Schema(title = "门店数量")
    @ExcelProperty(converter = IntegerConverter.class)
    private Integer storesQty;

    @Schema(title = "门店渠道")
    private String storeChannel;

    @Schema(title = "门店零售属性")
    private String storeRetailAttribute;

    @Schema(title = "门店城市级别")
    private String storeCityLevel;

    @Schema(title = "门店面积等级")
    private String storeAreaLevel;

    @Schema(title = "门店位置属性")
    private String storeLocationAttribute;

    @Schema(title = "备注")
    private String itemRemark;

    @Schema(title = "附件名称")
    private String attachment;

    /**
     * Starts empty, so a row built with the no-argument constructor can take messages at once. The
     * all-arguments constructor replaces the list with whatever it is given.
     */
    @Schema(title = "异常信息")
    private List<String> messageList = new ArrayList<>();

    /**
     * 活动主信息维度
     */
    public String getMainInfoDimension(){

        // Joins the header fields with no separator. A null field is written as "null" by string
        // concatenation, so two rows that both leave a cell empty still produce the same key.
        // Dates are written in their ISO text form.
        return project + activityName +
                activityStartDate + activityEndDate +
                dateBackReason + remark;
    }

    /**
     * 相同的展开子项详细维度
     */
    public String getDetailDimension(){
        // Extends the main-info key with every item column except store code, amount, attachment
        // and the message list. Rows that differ only in those fields give the same detail key.
        // Decimals are written with BigDecimal.toString, which keeps the scale: a ratio of 5 and a
        // ratio of 5.00 produce different keys.
        return this.getMainInfoDimension() + expenseType + activityMechanism
                + accountGroup + soldTo + vendor + shipTo
                + hierarchy + costCenter + materialTagType + materialRange
                + channel + paymentMethod + taxRate + calculationType
                + calcSalesBasis + ratio + salesForecast
                + paymentCeiling + storesQty + storeChannel
                + storeRetailAttribute + storeCityLevel + storeAreaLevel
                + storeLocationAttribute + itemRemark;
    }
}
