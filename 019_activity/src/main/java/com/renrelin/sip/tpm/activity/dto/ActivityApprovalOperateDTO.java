/*
 * Input for an approval action on one or more workflow tasks, with an optional opinion.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Data;

/**
 * @ClassName ActivityApprovalOperateDTO
 * @Description 活动审批操作入参
 */
@Data
@Schema(title = "活动审批操作入参")
public class ActivityApprovalOperateDTO {

    @Schema(title = "工作流任务ID列表")
    @NotEmpty(message = "工作流任务ID不能为空")
    private List<Long> taskIds;

    @Schema(title = "审批意见")
    private String remark;
}
