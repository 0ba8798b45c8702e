/*
 * Holds one logged operation on a project: the project, the operation step and remark, the
 * approval flow instance, node and task it belongs to, the approver, time and result, and the
 * create and update client IPs. Lombok generates accessors, and equality also compares the fields
 * inherited from BaseVO.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.model.BaseIdNameVO;
import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 方案操作记录
 * </p>
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "方案操作记录VO")
public class ProjectOperationLogVO extends BaseVO {

    @Schema(title = "方案ID")
    private Long projectId;

    @Schema(title = "方案编码")
    private String projectCode;

    @Schema(title = "操作节点")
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
     * Approvers as id and name pairs, kept next to the single approver id and name fields below.
     */
    @Schema(title = "审批人列表")
    private List<BaseIdNameVO> approvalUser;

    @Schema(title = "审批人")
    private Long approvalUserId;

    @Schema(title = "审批人姓名")
    private String approvalUserName;

    @Schema(title = "审批时间")
    private LocalDateTime approvalTime;

    @Schema(title = "审批结果")
    private String approvalResult;

    /**
     * Time of the operation itself, separate from approvalTime.
     */
    @Schema(title = "操作时间")
    private LocalDateTime eventTime;

    @Schema(title = "创建ip")
    private String createIp;

    @Schema(title = "更新ip")
    private String updateIp;
}
