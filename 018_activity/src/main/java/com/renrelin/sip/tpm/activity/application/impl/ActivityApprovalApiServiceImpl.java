/*
 * Completes or rejects activity workflow tasks in batch. Each public method checks that the
 * request and its task id list are present, turns every id into a TaskDTO through the shared
 * builder, and hands the whole list to WorkflowUtil in one call. The returned pair carries a
 * success flag on the left and a message on the right. A false flag is passed to Asserts.fail with
 * that message, so true is returned only after the workflow call reports success.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.tpm.activity.application.ActivityApprovalApiService;
import com.renrelin.sip.tpm.activity.dto.ActivityApprovalOperateDTO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.WorkflowUtil;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.stereotype.Service;

@Service
public class ActivityApprovalApiServiceImpl extends BaseApplicationService implements ActivityApprovalApiService {

    @Resource
    private WorkflowUtil workflowUtil;

    @Override
    public Boolean pass(ActivityApprovalOperateDTO dto) {
        Asserts.notNull(dto, "活动审批入参不能为空");
        Asserts.notEmpty(dto.getTaskIds(), "工作流任务ID不能为空");
        // The single returned pair gives one flag and one message for the whole list, not one per
        // task.
        ImmutablePair<Boolean, String> data = workflowUtil.batchComplete(buildApprovalTaskDTOList(dto));
        Asserts.fail(!data.getLeft(), data.getRight());
        return true;
    }

    @Override
    public Boolean reject(ActivityApprovalOperateDTO dto) {
        Asserts.notNull(dto, "活动审批入参不能为空");
        Asserts.notEmpty(dto.getTaskIds(), "工作流任务ID不能为空");
        ImmutablePair<Boolean, String> data = workflowUtil.batchReject(buildApprovalTaskDTOList(dto));
        Asserts.fail(!data.getLeft(), data.getRight());
        return true;
    }

    private List<TaskDTO> buildApprovalTaskDTOList(ActivityApprovalOperateDTO dto) {
        return dto.getTaskIds().stream()
            .map(id -> {
                // Every task is tagged with the type "activity" and gets the same remark from the
                // request, so three ids yield three DTOs with identical remarks.
                TaskDTO taskDTO = new TaskDTO("activity");
                taskDTO.setFlowTaskId(id);
                taskDTO.setRemark(dto.getRemark());
                return taskDTO;
            })
            .collect(Collectors.toList());
    }
}
