/*
 * Row of the activity list and the approval list. It extends BaseTaskVO with activity dates,
 * amount, applicant, status, approval outcome, warnings and the buttons the row offers. Lombok
 * generates getters, setters and toString, and equals and hashCode that include BaseTaskVO's
 * fields.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.model.BaseTaskVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * @Description: 活动列表(含审批列表)
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@Schema(title = "活动列表")
public class ActivityListVO extends BaseTaskVO {
    @Schema(title = "id")
    private Long id;
    @Schema(title = "活动系统编码")
    private String activityCode;
    @Schema(title = "活动名称")
    private String activityName;
    @Schema(title = "专项项目号")
    private String projectCode;
    @Schema(title = "方案id")
    private Long projectId;
    @Schema(title = "组织层级编码，逗号分隔")
    private String hierarchyCode;
    @Schema(title = "活动开始时间")
    private LocalDate activityStartDate;
    @Schema(title = "活动结束时间")
    private LocalDate activityEndDate;
    @Schema(title = "费用开始时间")
    private LocalDate expenseStartDate;
    @Schema(title = "费用结束时间")
    private LocalDate expenseEndDate;
    @Schema(title = "申请金额(含税)")
    private BigDecimal applyAmountWithTax;
    @Schema(title = "申请人id")
    private Long applyUserId;
    @Schema(title = "申请人")
    private String applyUserName;
    @Schema(title = "申请时间")
    private LocalDateTime applyTime;
    @Schema(title = "活动状态")
    private String status;
    @Schema(title = "活动状态名称")
    private String statusName;
    @Schema(title = "业务单元名称")
    private String businessZoneName;
    /**
     * The approval state is held separately from the activity status, with its own display name.
     */
    @Schema(title = "审批状态")
    private String approvalStatus;
    @Schema(title = "审批状态名称")
    private String approvalStatusName;
    @Schema(title = "驳回原因")
    private String rejectReason;
    @Schema(title = "驳回人")
    private String rejectUserName;
    @Schema(title = "警示类型，逗号分隔")
    private String warnType;
    /**
     * Matches the Boolean parameter of ActivityStatusEnum.hideRollBack, where only TRUE keeps the
     * rollback button and null drops it.
     */
    @Schema(title = "是否调整中的活动")
    private Boolean isAlterActivity;
    @Schema(title = "明细是否全部在用户权限内")
    private Boolean isAllItems;
    /**
     * Same comma-separated form as ActivityStatusEnum.operationButton, whose hide helpers trim
     * such strings by exact button name.
     */
    @Schema(title = "操作按钮，逗号分隔")
    private String operationButton;
}
