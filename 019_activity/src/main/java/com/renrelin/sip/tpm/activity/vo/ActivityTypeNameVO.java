/*
 * Response that pairs an activity type code with its display name, with accessors, equals and
 * hashCode generated by Lombok.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "活动类型名称")
public class ActivityTypeNameVO {

    @Schema(title = "活动类型编码")
    private String activityTypeCode;
    @Schema(title = "活动类型名称")
    private String activityTypeName;
}
