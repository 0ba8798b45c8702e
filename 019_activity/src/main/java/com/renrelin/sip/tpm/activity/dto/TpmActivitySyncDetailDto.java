/*
 * Carries one detail line of a TPM activity sync as serializable string fields, grouping dealer,
 * chain, store, activity type, brand, material and package attributes, mostly as name and code
 * pairs.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * @description TPM活动同步明细行DTO
 **/
@Data
@Schema(description = "TPM活动同步明细行")
public class TpmActivitySyncDetailDto implements Serializable {

    /**
     * A fixed value keeps Java deserialization from rejecting streams written before a recompile;
     * change it only when the field layout becomes incompatible.
     */
    private static final long serialVersionUID = 1L;

    // === TPM活动行属性 ===
    @Schema(description = "明细行ID")
    private String detailLineId;

    /*============== 经销商相关属性 ================*/
    @Schema(description = "经销商名称")
    private String dealerName;

    @Schema(description = "经销商编码")
    private String dealerCode;

    /**
     * Chain fields sit with the dealer group but are independent strings; nothing here ties a
     * chain to a dealer or store.
     */
    @Schema(description = "连锁编码")
    private String chainCode;

    @Schema(description = "连锁名称")
    private String chainName;

    /*============== 门店相关属性 ================*/
    @Schema(description = "门店名称")
    private String storeName;

    @Schema(description = "门店编码")
    private String storeCode;

    /*============== 活动相关属性 ================*/
    @Schema(description = "TPM活动类型")
    private String tpmActType;

    @Schema(description = "TPM活动类型编码")
    private String tpmActTypeCode;

    /*============== 品牌相关属性 ================*/
    @Schema(description = "品牌")
    private String brand;

    @Schema(description = "品牌编码")
    private String brandCode;

    /*============== 物料相关属性 ================*/
    @Schema(description = "物料编码")
    private String materialCode;

    @Schema(description = "物料名称")
    private String materialName;

    /*============== 包装相关属性 ================*/
    @Schema(description = "包装类型编码")
    private String packageTypeCode;

    @Schema(description = "包装类型")
    private String packageType;
}
