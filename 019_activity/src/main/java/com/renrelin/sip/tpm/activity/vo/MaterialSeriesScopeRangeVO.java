/*
 * Node of a product series tree: child nests further nodes, while parentCode, level and sortId
 * describe where the node sits.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 产品系列范围(树)；由产品系列范围数据按同名属性转换而来
 */
@Data
@Schema(title = "产品系列范围")
public class MaterialSeriesScopeRangeVO {

    @Schema(title = "编码")
    private String code;

    @Schema(title = "名称")
    private String name;

    @Schema(title = "英文名称")
    private String engName;

    @Schema(title = "父级编码")
    private String parentCode;

    @Schema(title = "排序")
    private Integer sortId;

    @Schema(title = "级别")
    private Integer level;

    /**
     * Recursive type, so a deep tree produces nested JSON of the same depth.
     */
    @Schema(title = "子级")
    private List<MaterialSeriesScopeRangeVO> child;
}
