/*
 * Holds one category's code, local name and English name with its nested list of brand metadata,
 * as a serializable value object whose accessors and equality Lombok's @Data generates.
 */
package com.renrelin.sip.dataCenter.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 品类关联品牌
 */
@Schema(title = "品类品牌元数据")
@Data
public class CategoryBrandMetadataVO implements Serializable {

    @JsonIgnore
    private static final long serialVersionUID = 1L;
    @Schema(title = "品类代码")
    private String categoryCode;
    @Schema(title = "品类名称")
    private String categoryLocalName;
    @Schema(title = "品类英文名称")
    private String categoryEngName;
    /**
     * Brands linked to this category, serialized as a nested array of BrandMetadataVO entries.
     */
    @Schema(title = "品牌")
    private List<BrandMetadataVO> brandMetadataList;

}
