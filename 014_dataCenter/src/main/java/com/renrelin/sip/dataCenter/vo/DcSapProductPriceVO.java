/*
 * Holds one suggested-retail-price row for a product. Swagger annotations describe it for the API,
 * and EasyExcel annotations bind each field except id to a fixed spreadsheet column by index, from
 * 0 to 7.
 */
package com.renrelin.sip.dataCenter.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * The validity dates are plain strings, so this class does no date conversion. The price is a
 * BigDecimal, so decimal amounts are kept exactly.
 */
@Data
@Schema(title = "产品价格（建议零售价）VO")
public class DcSapProductPriceVO implements Serializable {

    /**
     * Unlike the other fields, id has no ExcelProperty, so this class gives it no column index or
     * header name.
     */
    @Schema(title = "主键id")
    private Long id;
    /**
     * 条件记录号
     */
    @ExcelProperty(value = "条件记录编号", index = 0)
    @Schema(title = "条件记录编号")
    private String conditionRecordNo;
    /**
     * 物料编码
     */
    @ExcelProperty(value = "物料编码", index = 1)
    @Schema(title = "物料编码")
    private String materialCode;
    /**
     * 物料名称
     */
    @ExcelProperty(value = "物料名称", index = 2)
    @Schema(title = "物料名称")
    private String materialName;
    /**
     * 建议零售价
     */
    @ExcelProperty(value = "建议零售价", index = 3)
    @Schema(title = "建议零售价")
    private BigDecimal suggestedRetailPrice;
    /**
     * 价格类型
     */
    @ExcelProperty(value = "价格类型", index = 4)
    @Schema(title = "价格类型")
    private String priceTypeCode;
    /**
     * 货币
     */
    @ExcelProperty(value = "货币", index = 5)
    @Schema(title = "货币")
    private String currencyCode;
    /**
     * 生效开始时间
     */
    @ExcelProperty(value = "生效开始时间", index = 6)
    @Schema(title = "生效开始时间")
    private String validDateFrom;
    /**
     * 生效结束时间
     */
    @ExcelProperty(value = "生效结束时间", index = 7)
    @Schema(title = "生效结束时间")
    private String validDateTo;
}
