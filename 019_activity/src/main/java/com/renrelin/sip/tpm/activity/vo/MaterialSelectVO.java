/*
 * Holds a product selection scope: a scope type, raw code and ID lists for product series, tags
 * and SKUs, and resolved objects used to display those selections back. Lombok's @Data generates
 * the accessors. The static factory fills every field from a closure item detail.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.tpm.activity.dto.MaterialListDTO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
public class MaterialSelectVO {

    /**
     * The schema lists all, tag and sku as values, plus others.
     */
    @Schema(title = "产品范围类型：all,tag,sku,其他")
    private String materialTagType;

    /**
     * Raw series codes; the resolved series DTOs are held in the next field.
     */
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
     * Tag objects resolved for echo-back display, paired with the tag IDs above.
     */
    @Schema(title = "产品对象列表(回显)")
    private List<ProjectTagVO> materialTagObjList;

    /**
     * Copies each of the nine scope fields through its setter; a null detailVO throws
     * NullPointerException at the first getter. A field added to this class must also be copied
     * here, or it stays null.
     */
    public static MaterialSelectVO toMaterialSelectVO(ActivityClosureItemDetailVO detailVO){
        MaterialSelectVO vo = new MaterialSelectVO();
        vo.setMaterialTagType(detailVO.getMaterialTagType());
        vo.setMaterialSeriesRange(detailVO.getMaterialSeriesRange());
        vo.setMaterialSeriesRangeList(detailVO.getMaterialSeriesRangeList());
        vo.setMaterialTag(detailVO.getMaterialTag());
        vo.setMaterialRange(detailVO.getMaterialRange());
        vo.setMaterialList(detailVO.getMaterialList());
        vo.setMaterialSeriesRangeObjList(detailVO.getMaterialSeriesRangeObjList());
        vo.setMaterialObjList(detailVO.getMaterialObjList());
        vo.setMaterialTagObjList(detailVO.getMaterialTagObjList());
        return vo;
    }
}
