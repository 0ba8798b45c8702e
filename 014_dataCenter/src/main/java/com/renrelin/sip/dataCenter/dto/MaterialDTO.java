/*
 * Serializable carrier for one product record: codes and local and English names, category, brand,
 * packaging, flavour, new-product flag, status, standard price and tax rate. Lombok generates the
 * getters, setters, equals, hashCode and toString.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.enums.BaseStatus;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

public @Data
class MaterialDTO implements Serializable {
    @Schema(title = "产品代码")
    private String materialCode;

    @Schema(title = "产品名称")
    private String materialLocalName;

    @Schema(title = "产品英文名称")
    private String materialEngName;

    @Schema(title = "产品类型")
    private String materialType;

    @Schema(title = "品类代码")
    private String categoryCode;

    @Schema(title = "品类名称")
    private String categoryLocalName;

    @Schema(title = "品牌代码")
    private String brandCode;

    @Schema(title = "品牌名称")
    private String brandLocalName;

    @Schema(title = "产品组")
    private String materialGroup;

    @Schema(title = "包装类型")
    private String packingType;

    @Schema(title = "包装规格")
    private String packingSize;

    @Schema(title = "口味")
    private String flavour;

    /**
     * Held as a String, not a boolean, so its values are whatever text the source supplies.
     */
    @Schema(title = "是否新品")
    private String newProduct;

    @Schema(title = "状态")
    private BaseStatus status;

    /**
     * BigDecimal keeps price and tax rate as exact decimals, avoiding binary floating-point
     * rounding in later arithmetic.
     */
    @Schema(title = "产品标准价格")
    private BigDecimal standardPrice;

    @Schema(title = "税率")
    private BigDecimal taxRate;

}
