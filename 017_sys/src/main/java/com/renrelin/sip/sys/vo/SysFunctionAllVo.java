/*
 * Serializable value object for a function (menu or button) node. Lombok generates its accessors,
 * equals, hashCode and toString, and Swagger Schema titles describe the fields for the generated
 * API docs.
 */
package com.renrelin.sip.sys.vo;

import com.renrelin.sip.enums.BaseStatus;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Generated equals and hashCode cover every field, including the children list, so two nodes are
 * equal only when their whole subtrees match.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class SysFunctionAllVo implements Serializable {

    @Schema(title = "id")
    private Long id;
    @Schema(title = "applicationId")
    private String applicationId;
    @Schema(title = "col1")
    private String col1;
    @Schema(title = "col2")
    private String col2;
    @Schema(title = "col3")
    private String col3;
    @Schema(title = "菜单code")
    private String funcCode;
    @Schema(title = "菜单LangCode")
    private String funcLangCode;
    @Schema(title = "菜单名")
    private String funcName;
    @Schema(title = "菜单类型 1 菜单 2按钮")
    private Integer funcType;
    @Schema(title = "菜单路径")
    private String funcUrl;
    @Schema(title = "icon路径")
    private String iconUrl;
    @Schema(title = "上级id")
    private Long parentId;
    @Schema(title = "层级")
    private Integer levelId;
    @Schema(title = "状态")
    private BaseStatus status;
    @Schema(title = "排序")
    private Integer sortId;
    /**
     * Children are of the same type as the parent, so nodes nest into a tree of any depth.
     */
    @Schema(title = "子菜单")
    private List<SysFunctionAllVo> children;
    private String pageType;
    private String reportPageId;
    private String formPageId;

    private Boolean visibleFlag;

}
