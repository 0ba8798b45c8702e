/*
 * Holds the filter fields for a paged material base-view query on top of BaseQueryDTO; Lombok
 * generates the accessors, toString, equals and hashCode, so no logic lives here.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "物料-基本视图分页查询DTO")
public class DcSapMaterialBaseViewQueryDTO extends BaseQueryDTO implements Serializable {

    @Schema(title = "物料编码")
    private String materialCode;

    @Schema(title = "物料编码")
    private List<String> materialCodes;

    @Schema(title = "物料名称")
    private String materialName;

    @Schema(title = "物料分类")
    private String materialTypeCode;

    @Schema(title = "产品类型")
    private String prdTypeCode;

    @Schema(title = "品类大类")
    private String catgMajCode;

    @Schema(title = "品类中类")
    private String catgMidCode;

    @Schema(title = "物料状态编码")
    private String materialStatusCode;

    @Schema(title = "状态")
    private String status;
}
