/*
 * Holds the new display name and sort number used to modify a dictionary category; the name must
 * be non-blank when validated.
 */
package com.renrelin.sip.sys.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

@Schema(title = "字典分类修改")
public class DictCategoryModifyDto {
    @NotBlank
    @Schema(title = "名称")
    private String displayName;
    /**
     * The sort number defaults to 999 when not supplied, but passing null to the setter replaces
     * that default.
     */
    @Schema(title = "排序号")
    private Integer orderNum = 999;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Integer getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(Integer orderNum) {
        this.orderNum = orderNum;
    }
}
