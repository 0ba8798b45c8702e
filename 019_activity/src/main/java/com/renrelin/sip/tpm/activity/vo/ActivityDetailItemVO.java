/*
 * Links an activity code to one of its item ids, alongside its own id; Lombok @Data generates the
 * accessors.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 活动详情明细
 */
@Data
@Schema(title = "活动详情明细")
public class ActivityDetailItemVO {

    @Schema(title = "id")
    private Long id;

    @Schema(title = "活动编码")
    private String activityCode;

    @Schema(title = "活动明细id")
    private Long activityItemId;
}
