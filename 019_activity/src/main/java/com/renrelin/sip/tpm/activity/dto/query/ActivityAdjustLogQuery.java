/*
 * Carries filter values for querying activity adjustment log entries: the shared base query fields
 * plus an activity id, activity code and activity item code.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "活动列表查询参数")
public class ActivityAdjustLogQuery   extends BaseQueryDTO {

    @Schema(title = "活动id")
    private Long activityId;
    @Schema(title = "活动编码")
    private String activityCode;
    @Schema(title = "活动条款编码")
    private String activityItemCode;

}
