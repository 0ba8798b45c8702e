package com.renrelin.sip.tpm.activity.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * @description: 动销活动食代说门店导入结果
 */
@Data
@Schema(title = "动销活动食代说门店导入结果", description = "动销活动食代说门店导入结果")
public class SalesPromotionStoreImportVO {

    /**
     * 门店编码
     */
    @ExcelProperty(value = "门店编码", index = 0)
    @Schema(title = "门店编码", description = "门店编码")
    private String storeCode;

    /**
     * 门店名称
     */
    @ExcelProperty(value = "门店名称", index = 1)
    @Schema(title = "门店名称", description = "门店名称")
    private String storeName;

    /**
     * 单店费用
     */
    @ExcelProperty(value = "单店费用（元）", index = 2)
    @Schema(title = "单店费用（元）", description = "单店费用（元）")
    private BigDecimal singleStoreFee;

}
