/*
 * Holds one map region node with its codes, names, coordinates and level, and nests child nodes of
 * the same type to form a tree.
 */
package com.renrelin.sip.dataCenter.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
public class DcMapDto {

    @Schema(title = "主键")
    private Long id;

    @Schema(title = "mapCode")
    private String mapCode;

    @Schema(title = "简称")
    private String mapName;

    @Schema(title = "全称")
    private String fullName;

    @Schema(title = "经度")
    private String lat;

    @Schema(title = "纬度")
    private String lng;

    @Schema(title = "拼音")
    private String pinYin;

    @Schema(title = "子级行政区划在下级数组中的下标位置")
    private String cidx;

    @Schema(title = "层级")
    private Integer level;

    @Schema(title = "上级节点")
    private String parentCode;

    /**
     * Child nodes of this region, each with its own nextList, so the tree can be walked level by
     * level.
     */
    List<DcMapDto> nextList;

}
