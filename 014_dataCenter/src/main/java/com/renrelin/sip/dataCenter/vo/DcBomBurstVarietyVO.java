/*
 * Carries one hot-product variety record for API responses: its ID, its budget brand, category,
 * product group and specification codes and names, a remark, a status and the products attached to
 * it. Lombok's @Data generates the accessors, equals, hashCode and toString, and the Swagger
 * @Schema titles label each field in the generated API docs.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.dataCenter.enums.StatusEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
@Schema(title="爆品品种VO")
public class DcBomBurstVarietyVO {

    /**
     * Boxed Long, so an unset ID stays null rather than 0.
     */
    @Schema(title = "爆品品种ID")
    private Long id;

    /**
     * 预算品牌编码
     */
    @Schema(title = "预算品牌编码")
    private String budgetBrandCode;

    /**
     * 预算品牌名称
     */
    @Schema(title = "预算品牌名称")
    private String budgetBrandName;

    /**
     * 品类编码
     */
    @Schema(title = "品类编码")
    private String categoryName;

    /**
     * 品类名称
     */
    @Schema(title = "品类名称")
    private String category;

    /**
     * 产品大类编码
     */
    @Schema(title = "产品大类编码")
    private String materialGroup;

    /**
     * 产品大类名称
     */
    @Schema(title = "产品大类名称")
    private String materialGroupName;

    /**
     * 规格编码
     */
    @Schema(title = "规格编码")
    private String specificationCode;

    /**
     * 规格名称
     */
    @Schema(title = "规格名称")
    private String specificationName;

    /**
     * 备注
     */
    @Schema(title = "备注")
    private String remark;

    /**
     * 状态
     */
    @Schema(title = "状态")
    private StatusEnum status;

    /**
     * Products belonging to this variety, each held as a CommonVO; the Lombok getter hands out
     * this same list instance.
     */
    @Schema(title = "爆品产品列表")
    private List<CommonVO> materials;


}
