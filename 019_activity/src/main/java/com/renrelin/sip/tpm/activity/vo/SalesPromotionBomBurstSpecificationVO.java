/*
 * Describes one burst-volume (爆量) specification of a sales promotion activity, pairing a product
 * category code and name with a specification code and name. Lombok @Data generates the accessors,
 * equals, hashCode and toString over all four fields.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
* @description 动销活动爆量规格返回值
*/
@Data
@Schema(title = "动销活动爆量规格返回值", description = "动销活动爆量规格返回值")
public class SalesPromotionBomBurstSpecificationVO {

    @Schema(title = "产品大类编码", description = "产品大类编码")
    private String materialGroupCode;

    @Schema(title = "产品大类名称", description = "产品大类名称")
    private String materialGroupName;

    /**
     * Identifies the specification within the product category given by materialGroupCode.
     */
    @Schema(title = "规格编码", description = "规格编码")
    private String specificationCode;

    @Schema(title = "规格名称", description = "规格名称")
    private String specificationName;
}
