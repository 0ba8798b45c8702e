/*
 * Describes one row of an activity import spreadsheet read through EasyExcel, where each annotated
 * field is bound to the column whose header text matches its ExcelProperty value. Lombok's Data
 * generates the accessors that the library and callers use to move cell values in and out.
 * Identifier, date and multi-select columns are held as raw text, while amounts, percentages and
 * counts are typed so the library converts the cells on read. The static subString helper trims
 * such raw text at a separator.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

import java.math.BigDecimal;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * @apiNote 活动导入DTO
 */
@Data
public class ActivityImportDTO {

    @ExcelProperty(value = "用户自编码")
    private String activityManualCode;


    @ExcelProperty(value = "专项项目")
    private String projectCode;

    @ExcelProperty(value = "活动名称")
    private String activityName;

    @ExcelProperty(value = "经销商")
    private String distributorCode;

    @ExcelProperty(value = "客户组")
    private String accountGroupCode;

    @ExcelProperty(value = "售达方")
    private String soldToCode;

    @ExcelProperty(value = "预算中心")
    private String hierarchyCode;

    @ExcelProperty(value = "客户-平台")
    private String customerPlatform;

    @ExcelProperty(value = "供应商")
    private String vendorCode;

    @ExcelProperty(value = "渠道")
    private String channelCode;

    /**
     * The four date columns are plain strings, so EasyExcel does no date parsing here; whatever
     * format the sheet holds reaches the consumer of the row unchanged.
     */
    @ExcelProperty(value = "费用开始时间")
    private String expenseStartDate;

    @ExcelProperty(value = "费用结束时间")
    private String expenseEndDate;

    @ExcelProperty(value = "促销开始日期")
    private String activityStartDate;

    @ExcelProperty(value = "促销结束日期")
    private String activityEndDate;

    @ExcelProperty(value = "倒签原因")
    private String dateBackReason;

    @ExcelProperty(value = "送货方式")
    private String shipToType;

    @ExcelProperty(value = "样品用途")
    private String sampleUsage;

    @ExcelProperty(value = "申请人")
    private String applyUserName;

    @ExcelProperty(value = "活动备注")
    private String activityRemark;

    @ExcelProperty(value = "条款编码")
    private String rowNum;

    @ExcelProperty(value = "活动机制")
    private String activityMechanism;

    @ExcelProperty(value = "活动模板")
    private String activityTemplateCode;

    @ExcelProperty(value = "费用名称")
    private String expenseTypeCode;

    @ExcelProperty(value = "计算方式")
    private String expenseConditionCode;

    @ExcelProperty(value = "核销方式")
    private String paymentMethod;

    @ExcelProperty(value = "计算销量基础")
    private String salesBase;

    @ExcelProperty(value = "备注")
    private String activityDescription;

    @ExcelProperty(value = "产品系列/产品多选")
    private String materialSeriesList;

    @ExcelProperty(value = "产成品")
    private String skuList;

    /**
     * ExcelIgnore keeps this field out of the column mapping, so reading a sheet never fills it
     * and writing never emits it; any value must be set in code on the populated object.
     */
    @ExcelIgnore
    private MaterialListDTO materialList;

    /**
     * Because this and the following amount and quantity fields are BigDecimal or Integer, each
     * cell under these headers must be convertible to that type when EasyExcel reads the row.
     */
    @ExcelProperty(value = "预估销量")
    private BigDecimal salesForecast;

    @ExcelProperty(value = "点数")
    private BigDecimal percentage;

    @ExcelProperty(value = "预估未税金额")
    private BigDecimal amountWithoutTax;

    @ExcelProperty(value = "税率")
    private BigDecimal taxRate;

    @ExcelProperty(value = "预估含税金额")
    private BigDecimal amountWithTax;

    @ExcelProperty(value = "预估ROI")
    private BigDecimal roi;

    @ExcelProperty(value = "购入产成品")
    private String purchaseSku;

    @ExcelProperty(value = "购入包装规格")
    private String purchasePackSize;

    @ExcelProperty(value = "购入数量")
    private Integer purchaseQty;

    @ExcelProperty(value = "赠送产成品")
    private String freeGoodsSku;

    @ExcelProperty(value = "赠送产成品规格")
    private String freeGoodsPackSize;

    @ExcelProperty(value = "赠送数量")
    private Integer freeGoodsQty;

    @ExcelProperty(value = "单件差价")
    private BigDecimal unitPriceDifference;

    @ExcelProperty(value = "预估赠品数")
    private Integer forecastFreeGoodsQty;

    @ExcelProperty(value = "点数（%）")
    private BigDecimal bogoPercentage;

    @ExcelProperty(value = "坎级类型")
    private String rebateRules;

    /**
     * Rebate tiers are laid out as three fixed groups of lower bound, upper bound and rebate
     * percentage, numbered 1 to 3 in both header and field name; a sheet cannot carry more tiers
     * than these columns.
     */
    @ExcelProperty(value = "销售金额(下限)1")
    private BigDecimal salesLowest1;

    @ExcelProperty(value = "销售金额(上限)1")
    private BigDecimal salesAmount1;

    @ExcelProperty(value = "返利比例%1")
    private BigDecimal rebatePercentage1;

    @ExcelProperty(value = "销售金额(下限)2")
    private BigDecimal salesLowest2;

    @ExcelProperty(value = "销售金额(上限)2")
    private BigDecimal salesAmount2;

    @ExcelProperty(value = "返利比例%2")
    private BigDecimal rebatePercentage2;

    @ExcelProperty(value = "销售金额(下限)3")
    private BigDecimal salesLowest3;

    @ExcelProperty(value = "销售金额(上限)3")
    private BigDecimal salesAmount3;

    @ExcelProperty(value = "返利比例%3")
    private BigDecimal rebatePercentage3;

    @ExcelProperty(value = "活动门店数量")
    private String storesQty;

    @ExcelProperty(value = "陈列品")
    private String displayMaterial;

    @ExcelProperty(value = "陈列位置")
    private String displayLocation;

    @ExcelProperty(value = "陈列数量")
    private String displayQty;

    @ExcelProperty(value = "陈列单位")
    private String displayUnit;

    @ExcelProperty(value = "执行要求说明")
    private String executionDescription;

    @ExcelProperty(value = "送达方编码")
    private String shipToName;

    @ExcelProperty(value = "联系人姓名")
    private String contactName;

    @ExcelProperty(value = "联系电话")
    private String contactPhone;

    @ExcelProperty(value = "到货时间")
    private String arrivalTime;

    @ExcelProperty(value = "送货地址")
    private String shipToAddress;

    @ExcelProperty(value = "免费货名称")
    private String freeGoodsName;

    @ExcelProperty(value = "数量")
    private Integer quantity;

    @ExcelProperty(value = "免费货备注")
    private String freeGoodsRemark;

    @ExcelProperty(value = "附件")
    private String attachmentFiles;

    /**
     * This column has a header like the data columns, so a value set on an object used for writing
     * appears under that header in the output sheet.
     */
    @ExcelProperty(value = "导入失败原因")
    private String errorMsg;

    private Integer rowIndex;

    /**
     * Returns the text of source before the first occurrence of symbol, for example "A001-Store"
     * with "-" gives "A001"; if symbol does not occur the whole source is returned, and if it is
     * the first character the result is empty.
     */
    public static String subString(String source, String symbol) {
        if (StringUtils.isNotBlank(source)) {
            // Without this check, indexOf returning -1 would be passed to substring as the end
            // index and substring would throw StringIndexOutOfBoundsException.
            if (source.indexOf(symbol) == -1) {
                return source;
            }

            return source.substring(0, source.indexOf(symbol));
        }

        // A null, empty or whitespace-only source yields an empty string rather than null, so
        // callers can use the result without a null check.
        return StringUtils.EMPTY;
    }
}
