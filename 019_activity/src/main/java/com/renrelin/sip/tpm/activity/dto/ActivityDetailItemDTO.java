/*
 * Input for adding or updating an activity detail item, located by activity code plus activity
 * item id.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 活动详情明细新增/更新入参；按活动编码 + 活动明细id 定位记录
 */
@Data
@Schema(title = "活动详情明细入参")
public class ActivityDetailItemDTO {

    @Schema(title = "id")
    private Long id;

    @Schema(title = "活动编码")
    private String activityCode;

    @Schema(title = "活动明细id")
    private Long activityItemId;
}
