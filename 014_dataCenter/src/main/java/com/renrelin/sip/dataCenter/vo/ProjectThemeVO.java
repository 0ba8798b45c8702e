/*
 * Flat project theme record; parentCode and level let callers build a hierarchy, since the class
 * itself holds no child list.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 项目主题VO
 */
@Data
@Schema(title = "项目主题VO")
public class ProjectThemeVO {

    @Schema(title = "主题编码")
    private String code;

    @Schema(title = "主题名称")
    private String name;

    @Schema(title = "上级编码")
    private String parentCode;

    @Schema(title = "层级")
    private Integer level;
}
