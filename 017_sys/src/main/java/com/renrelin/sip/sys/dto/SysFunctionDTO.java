/*
 * Carries a menu or button entry for creation. Jakarta Bean Validation constraints on name, type
 * and sort order take effect only where the caller validates the object.
 */
package com.renrelin.sip.sys.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import lombok.Data;

@Data
@Schema(title = "菜单新增dto")
public class SysFunctionDTO {
    private Long id;

    @Schema(title = "菜单code")
    private String funcLangCode;

    @Schema(title = "菜单名")
    @NotBlank(message = "funcName不能为空")
    private String funcName;

    @Schema(title = "类型 1菜单 2按钮")
    @NotNull(message = "funcType不能为空")
    private Integer funcType;

    @Schema(title = "菜单url")
    private String funcUrl;

    @Schema(title = "图标地址")
    private String iconUrl;

    @Schema(title = "父级菜单id")
    private Long parentId;

    @Schema(title = "排序")
    @NotNull(message = "sortId不能为空")
    private Integer sortId;

    private String pageType;

    private String reportPageId;

    private String formPageId;

    private Boolean visibleFlag;
}
