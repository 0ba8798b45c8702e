/*
 * Holds one entry of an activity's approval progress as a mutable bean. Lombok generates
 * accessors, toString and equals/hashCode over every field.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Schema(title = "审批进度列表")
@EqualsAndHashCode
public class ActivityApprovalOperationLogVO {
    @Schema(title = "活动编码")
    private String activityCode;

    @Schema(title = "审批节点")
    private String approvalNode;

    @Schema(title = "审批人")
    private String approvalUserName;

    /**
     * Unlike the fields around it, this has no Schema annotation, so it gets no title in the
     * generated API docs.
     */
    private Long approvalUserId;

    @Schema(title = "审批时间")
    private LocalDateTime approvalTime;

    @Schema(title = "审批结果")
    private String approvalResult;

    @Schema(title = "审批意见")
    private String remark;

    @Schema(title = "审批类型")
    private String opertionType;
}
