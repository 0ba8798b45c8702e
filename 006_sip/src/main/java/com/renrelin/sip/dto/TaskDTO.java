/*
 * Carries a workflow task together with the business record it belongs to. flowTaskToDTO copies
 * ids, node key, status, opinion, assignee and starter from a FlowTaskInfoVo. Node name, business
 * code, year, current approvers and custom params are left for the caller to fill. Because
 * constructors are declared, Lombok adds no no-argument constructor, so every instance is created
 * with at least a business type.
 */
package com.renrelin.sip.dto;

import com.renrelin.mp.flow.api.task.enums.FlowTaskStatus;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.sip.model.BaseIdNameVO;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 流程任务及业务数据
 */
@Data
public class TaskDTO {

    /** 业务类型（流程项目编码） */
    private String businessType;

    /** 业务ID */
    private Long businessKey;

    /** 业务编号 */
    private String businessCode;

    /** 业务年份 */
    private Integer businessYear;

    /** 流程实例ID */
    private Long flowInstanceId;

    /** 流程任务ID */
    private Long flowTaskId;

    /** 流程节点key */
    private String nodeKey;

    /** 流程节点名称 */
    private String nodeName;

    /** 任务状态 */
    private FlowTaskStatus status;

    /** 审批意见 */
    private String remark;

    /** 办理人ID */
    private Long assigneeUserId;

    /** 办理人名称 */
    private String assigneeUserName;

    /** 当前待办人 */
    private List<BaseIdNameVO> approvalUser;

    /** 审批时间 */
    private LocalDateTime approvalTime;

    /** 发起人ID */
    private Long startUserId;

    /** 发起人名称 */
    private String startUserName;

    /** 流程变量 */
    private Map<String, Object> customParams;

    public TaskDTO(String businessType) {
        this.businessType = businessType;
    }

    public TaskDTO(String businessType, Long businessKey) {
        this.businessType = businessType;
        this.businessKey = businessKey;
    }

    /**
     * 流程任务转 TaskDTO
     */
    public static TaskDTO flowTaskToDTO(String businessType, FlowTaskInfoVo flowTaskInfoVo) {
        // The business type comes from the caller, not from the task.
        TaskDTO taskDTO = new TaskDTO(businessType, flowTaskInfoVo.getBusinessKey());
        taskDTO.setFlowInstanceId(flowTaskInfoVo.getFlowInstanceId());
        taskDTO.setFlowTaskId(flowTaskInfoVo.getId());
        taskDTO.setNodeKey(flowTaskInfoVo.getNodeKey());
        taskDTO.setStatus(flowTaskInfoVo.getStatus());
        // The task's opinion becomes the remark.
        taskDTO.setRemark(flowTaskInfoVo.getOpinion());
        taskDTO.setAssigneeUserId(flowTaskInfoVo.getAssigneeUserId());
        taskDTO.setAssigneeUserName(flowTaskInfoVo.getAssigneeUserName());
        taskDTO.setStartUserId(flowTaskInfoVo.getStartUserId());
        taskDTO.setStartUserName(flowTaskInfoVo.getStartUserName());
        // Only a task with an end time gets an approval time; otherwise approvalTime stays null.
        if (flowTaskInfoVo.getEndTime() != null) {
            // The end time is converted in the JVM's default zone, so servers in different zones
            // give different local times for the same instant.
            taskDTO.setApprovalTime(flowTaskInfoVo.getEndTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
        }
        return taskDTO;
    }
}
