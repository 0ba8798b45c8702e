/*
 * Paged query of SFA execution results for one activity code.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 活动执行结果(SFA)分页查询
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "活动执行结果分页查询")
public class ActivityResultQuery extends BaseQueryDTO {

    @Schema(title = "活动系统编码")
    private String activityCode;
}
