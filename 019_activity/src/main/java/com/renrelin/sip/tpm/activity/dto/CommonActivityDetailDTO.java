package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 活动详情查询入参
 */
@Data
@Schema(title = "活动详情查询入参")
public class CommonActivityDetailDTO {

    /**
     * Which version this id matches is decided by effectiveOnly below.
     */
    @Schema(title = "活动id")
    private Long id;

    /**
     * false 时按 id 查询，不限生效版本；为空按 true 处理
     */
    @Schema(title = "是否只查生效版本")
    private Boolean effectiveOnly;
}
