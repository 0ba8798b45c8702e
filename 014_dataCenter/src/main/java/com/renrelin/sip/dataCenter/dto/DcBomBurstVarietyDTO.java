/*
 * Holds one hot-product variety record as a Lombok data object, with getters, setters, equals,
 * hashCode and toString generated from its fields, and Swagger schema titles describing each
 * field.
 */
package com.renrelin.sip.dataCenter.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
@Schema(title = "爆品品种DTO")
public class DcBomBurstVarietyDTO {

    @Schema(title = "爆品品种ID")
    private Long id;

    @Schema(title = "预算品牌")
    private String budgetBrandCode;

    @Schema(title = "品类编码")
    private String categoryName;

    @Schema(title = "产品大类编码")
    private String materialGroup;

    @Schema(title = "规格编码")
    private String specificationCode;

    @Schema(title = "备注")
    private String remark;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "爆品产品编码列表")
    private List<String> materialCodes;

    /**
     * Product codes appear twice here: as a list in materialCodes and as a single String in this
     * field; nothing in this class converts one into the other.
     */
    @Schema(title = "导入爆品产品编码列表")
    private String importMaterialCodes;
}
