/*
 * Lombok data holder for a product's packing type, size and flavour, with Swagger titles for the
 * API docs.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "产品信息VO")
public class VisitMaterialVO {
    @Schema(title = "包装类型")
    private String packingType;

    @Schema(title = "规格")
    private String packingSize;

    @Schema(title = "口味")
    private String flavour;
}
