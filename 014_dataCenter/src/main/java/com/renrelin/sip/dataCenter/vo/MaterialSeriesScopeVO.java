/*
 * Product series entry for a scope, where Lombok generates both an empty constructor and an
 * all-fields constructor whose arguments follow field order, code through child.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 产品系列范围VO
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(title = "产品系列范围VO")
public class MaterialSeriesScopeVO {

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
     * A single nested child rather than a list, so each entry carries at most one sub-level and
     * forms a chain, not a tree.
     */
    @Schema(title = "子级")
    private MaterialSeriesScopeVO child;
}
