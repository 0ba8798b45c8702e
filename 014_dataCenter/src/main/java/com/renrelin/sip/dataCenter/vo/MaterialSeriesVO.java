/*
 * Product series node extending BaseVO, so Lombok equals and hashCode also compare the inherited
 * fields; parentCode, level and sortId place it in the series hierarchy.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.model.BaseVO;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 产品系列VO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "产品系列VO")
public class MaterialSeriesVO extends BaseVO {

    @Schema(title = "系列编码")
    private String code;

    @Schema(title = "系列名称")
    private String name;

    @Schema(title = "系列英文名称")
    private String engName;

    @Schema(title = "上级编码")
    private String parentCode;

    @Schema(title = "排序")
    private Integer sortId;

    @Schema(title = "层级")
    private Integer level;

    /**
     * Sub-series held as a list, giving a real tree, unlike the single child of
     * MaterialSeriesScopeVO.
     */
    @Schema(title = "子级")
    private List<MaterialSeriesVO> child;
}
