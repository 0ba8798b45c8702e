/*
 * Generic tree node with a code, a name, a parent code, a level and a list of children.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 公共树
 */
@Data
@Schema(title = "公共树")
public class CommonTree {

    @Schema(title = "编码")
    private String code;

    @Schema(title = "名称")
    private String name;

    @Schema(title = "上级编码")
    private String parentCode;

    @Schema(title = "层级")
    private Integer level;

    @Schema(title = "子级")
    private List<CommonTree> children;

    /**
     * Leaves children null, so a caller must create the list before adding to it. Because this is
     * the only declared constructor, no no-argument constructor exists.
     */
    public CommonTree(String code, String name, String parentCode, Integer level) {
        this.code = code;
        this.name = name;
        this.parentCode = parentCode;
        this.level = level;
    }
}
