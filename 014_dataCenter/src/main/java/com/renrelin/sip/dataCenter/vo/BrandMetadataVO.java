/*
 * Holds a brand's code with its local and English names as a serializable Lombok data object whose
 * equality covers all three fields.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

@Data
@Schema(description = "品牌元数据")
public class BrandMetadataVO implements Serializable {

    @Schema(title = "品牌代码")
    private String brandCode;

    @Schema(title = "品牌名称")
    private String brandLocalName;

    @Schema(title = "品牌英文名称")
    private String brandEngName;
}
