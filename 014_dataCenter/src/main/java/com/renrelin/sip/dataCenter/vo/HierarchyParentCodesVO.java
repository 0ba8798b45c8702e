/*
 * Flat record pairing an organization code, held in key, with the names of its first-, second- and
 * third-level parent organizations.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 组织上级VO
 */
@Data
@Schema(title = "组织上级VO")
public class HierarchyParentCodesVO {

    @Schema(title = "组织编码")
    private String key;

    @Schema(title = "一级组织名称")
    private String l1Name;

    @Schema(title = "二级组织名称")
    private String l2Name;

    @Schema(title = "三级组织名称")
    private String l3Name;
}
