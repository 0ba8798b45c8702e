/*
 * Minimal dictionary item: its category code, stored item value, display name, description and
 * business zone id. DictUtil builds its lookup maps from these fields.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 字典项VO(精简)
 */
@Data
@Schema(title = "字典项VO(精简)")
public class DictItemMinVo {

    @Schema(title = "字典分类编码")
    private String categoryCode;

    @Schema(title = "字典项值")
    private String itemValue;

    @Schema(title = "显示名称")
    private String displayName;

    @Schema(title = "描述")
    private String description;

    @Schema(title = "业务空间id")
    private Long businessZoneId;
}
