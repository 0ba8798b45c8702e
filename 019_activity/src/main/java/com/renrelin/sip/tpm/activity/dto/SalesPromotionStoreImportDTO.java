/*
 * Holds one imported store row (code, name and per-store fee in yuan), with Lombok @Data supplying
 * accessors.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
@Schema(title = "动销活动食代说门店导入明细", description = "动销活动食代说门店导入明细")
public class SalesPromotionStoreImportDTO {

    @Schema(title = "门店编码", description = "门店编码")
    private String storeCode;

    @Schema(title = "门店名称", description = "门店名称")
    private String storeName;

    /**
     * BigDecimal keeps the yuan amount exact.
     */
    @Schema(title = "单店费用（元）", description = "单店费用（元）")
    private BigDecimal singleStoreFee;
}
