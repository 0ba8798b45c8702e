/*
 * The leaf row of the burst variety category tree, pairing one material group code with one
 * specification.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * @description 爆品品种产品大类规格VO
 */
@Schema(title = "爆品品种产品大类规格VO")
@Data
public class DcBomBurstVarietyMaterialGroupSpecVO {

    /**
     * Per its schema title, this is the group name and specification name joined by a hyphen;
     * nothing here builds it.
     */
    @Schema(title = "产品大类名称-规格名称")
    private String materialGroupSpecName;

    @Schema(title = "产品大类编码")
    private String materialGroupCode;

    @Schema(title = "规格编码")
    private String specificationCode;

    @Schema(title = "规格名称")
    private String specificationName;
}
