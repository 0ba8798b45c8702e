/*
 * Ties one SKU material code and name to a burst variety through that variety's id.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * @description: 爆品品种SKU产品关系VO对象
 **/
@Data
public class DcBomBurstVarietySkuVo {

    /**
     * Because this is a primitive long, an unset id reads as 0 rather than null.
     */
    @Schema(name = "爆量品种主表ID")
    private long burstVarietyId;

    @Schema(name = "SKU产品编码")
    private String materialCode;

    @Schema(name = "SKU产品名称")
    private String materialName;

}
