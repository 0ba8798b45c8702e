/*
 * Maps one row of the project_operation_log table through MyBatis-Plus, holding a project's id and
 * code together with an operation description, approval-flow identifiers and approver details;
 * Lombok supplies the accessors, toString and equality.
 */
package com.renrelin.sip.tpm.activity.domain.project.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;
import com.renrelin.sip.model.BaseIdNameVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@TableName(value = "project_operation_log", autoResultMap = true)
@Schema(title = "方案操作记录实体")
public class ProjectOperationLog extends OtherFieldBaseEntity {

    @Schema(title = "方案ID")
    private Long projectId;

    @Schema(title = "方案编码")
    private String projectCode;

    @Schema(title = "操作说明")
    private String operationType;

    @Schema(title = "备注")
    private String remark;

    @Schema(title = "审批流flowInstanceId")
    private Long flowInstanceId;

    @Schema(title = "审批流node_key")
    private String nodeKey;

    @Schema(title = "任务id")
    private String taskId;

    @Schema(title = "任务节点定义key")
    private String taskDefinitionKey;

    @Schema(title = "审批节点名称")
    private String approvalNode;

    /**
     * Stored as JSON text in one column and converted to and from the list by Jackson.
     */
    @Schema(title = "审批人列表")
    @TableField(value = "approval_user", typeHandler = JacksonTypeHandler.class)
    private List<BaseIdNameVO> approvalUser;

    @Schema(title = "审批人")
    private Long approvalUserId;

    @Schema(title = "审批人姓名")
    private String approvalUserName;

    @Schema(title = "审批时间")
    private LocalDateTime approvalTime;

    @Schema(title = "审批结果")
    private String approvalResult;

    @Schema(title = "事件时间")
    private LocalDateTime eventTime;

    @Schema(title = "创建ip")
    private String createIp;

    @Schema(title = "更新ip")
    private String updateIp;
}
