/*
 * Describes a product scope selection in two forms. The raw selection is the scope type, series
 * codes, tag ids and SKU codes. Resolved object lists carry the same choices with names for
 * display back on the front end.
 */
package com.renrelin.sip.closure.vo;

import com.renrelin.sip.closure.dto.MaterialListDTO;
import com.renrelin.sip.tpm.activity.vo.MaterialSeriesScopeRangeVO;
import com.renrelin.sip.tpm.activity.vo.ProjectTagVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
public class MaterialSelectVO {

    @Schema(title = "产品范围类型：all,tag,sku,其他")
    private String materialTagType;

    @Schema(title = "产品系列范围，code集合")
    private List<String> materialSeriesRange;

    @Schema(title = "产品系列返回值")
    private List<MaterialListDTO> materialSeriesRangeList;

    @Schema(title = "标签范围，id")
    private List<Long> materialTag;

    @Schema(title = "SKUcode集合")
    private List<String> materialRange;

    @Schema(title = "sku返回值（包含name）（前端回显，展示用）")
    private List<MaterialListDTO> materialList;

    @Schema(title = "产品系列对象列表(回显)")
    private List<MaterialSeriesScopeRangeVO> materialSeriesRangeObjList;

    @Schema(title = "产品对象列表(回显)")
    private List<ProjectMaterialVO> materialObjList;

    /**
     * This list shares the previous field's title but holds ProjectTagVO tag objects, not product
     * objects.
     */
    @Schema(title = "产品对象列表(回显)")
    private List<ProjectTagVO> materialTagObjList;

}
