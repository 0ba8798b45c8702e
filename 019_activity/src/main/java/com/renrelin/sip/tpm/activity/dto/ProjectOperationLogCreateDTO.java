/*
 * Mutable request object that carries the data for creating one operation-log record of a project,
 * covering the project reference, the operation and remark, approval-flow position (flow instance,
 * node and task keys), approver details, event time and client IPs. It holds no logic. Lombok's
 * @Data generates the getters, setters, equals, hashCode and toString, and the @Schema titles
 * describe each field in the generated OpenAPI documentation. Approvers can be given both as a
 * list and as a single id and name, and nothing here keeps the two consistent.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.renrelin.sip.model.BaseIdNameVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
    创建日志数据入参 DTO
 */
@Data
@Schema(title = "方案操作记录新增DTO")
public class ProjectOperationLogCreateDTO {
    /**
     * 方案ID
     */
    @Schema(title = "方案ID")
    private Long projectId;

    /**
     * Project code, held alongside projectId; nothing in this class checks that the two refer to
     * the same project or requires either to be set.
     */
    @Schema(title = "方案Code")
    private String projectCode;

    /**
     * 操作类型
     */
    @Schema(title = "操作说明")
    private String operationType;

    /**
     * 备注
     */
    @Schema(title = "备注")
    private String remark;

    /**
     * 审批流flowInstanceId
     */
    @Schema(title = "审批流flowInstanceId")
    private Long flowInstanceId;

    /**
     * 审批流node_key
     */
    @Schema(title = "审批流node_key")
    private String nodeKey;
    /**
     * 任务id
     */
    @Schema(title = "任务id")
    private String taskId;
    /**
     * 任务节点定义key
     */
    @Schema(title = "任务节点定义key")
    private String taskDefinitionKey;

    /**
     * 审批节点名称
     */
    @Schema(title = "审批节点名称")
    private String approvalNode;

    /**
     * 审批人列表
     */
    @Schema(title = "审批人列表")
    private List<BaseIdNameVO> approvalUser;

    /**
     * 审批人
     */
    @Schema(title = "审批人")
    private Long approvalUserId;

    /**
     * 审批人姓名
     */
    @Schema(title = "审批人姓名")
    private String approvalUserName;

    /**
     * 审批时间
     */
    @Schema(title = "审批时间")
    private LocalDateTime approvalTime;

    /**
     * 审批结果
     */
    @Schema(title = "审批结果")
    private String approvalResult;

    /**
     * 事件时间
     */
    @Schema(title = "事件时间")
    private LocalDateTime eventTime;

    /**
     * 创建ip
     */
    @Schema(title = "创建ip")
    private String createIp;

    /**
     * 更新ip
     */
    @Schema(title = "更新ip")
    private String updateIp;
}
