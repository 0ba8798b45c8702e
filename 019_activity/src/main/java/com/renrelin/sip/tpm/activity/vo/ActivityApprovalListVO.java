/*
 * Carries one activity row for an approval task list, adding activity header, party, date, amount
 * and approval-progress fields to the task data inherited from BaseTaskVO. Lombok generates the
 * getters and setters, and the Schema titles describe each field for the API. Three hand-written
 * getters take the place of the generated ones and derive their values instead of returning the
 * stored field. getApprovalType and getIsAlterActivity both read isChanged, and
 * getLastApprovalTime falls back to the inherited approval time. Lombok's toString, equals and
 * hashCode call available getters by default, so they also see these derived values.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.BaseTaskVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * @Description: 活动列表
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@Schema(title = "活动列表")
public class ActivityApprovalListVO extends BaseTaskVO {
    @Schema(title = "")
    private Long id;
    @Schema(title = "type")
    private String type;
    @Schema(title = "活动系统编码")
    private String activityCode;
    @Schema(title = "活动用户自编码")
    private String activityManualCode;
    @Schema(title = "专项项目号")
    private String projectCode;
    @Schema(title = "活动名称")
    private String activityName;
    @Schema(title = "活动机制")
    private String activityMechanism;
    @Schema(title = "费用大类")
    private String expenseTypeTop;
    @Schema(title = "渠道编号")
    private String channelCode;
    @Schema(title = "经销商编号")
    private String distributorCode;
    @Schema(title = "经销商名称")
    private String distributorName;
    @Schema(title = "客户组编号")
    private String accountGroupCode;
    @Schema(title = "客户组名称")
    private String accountGroupName;
    @Schema(title = "供应商code")
    private String vendorCode;
    @Schema(title = "供应商名称")
    private String vendorName;
    @Schema(title = "售达方code")
    private String soldToCode;
    @Schema(title = "售达方名称")
    private String soldToName;
    @Schema(title = "预算中心or组织code冗余")
    private String hierarchyCode;
    @Schema(title = "预算中心or组织code冗余")
    private String hierarchyName;
    @Schema(title = "年度合同号")
    private String contractCode;
    @Schema(title = "年度合同")
    private String contractName;
    @Schema(title = "备注")
    private String remark;
    @Schema(title = "活动开始时间")
    private LocalDate activityStartDate;
    @Schema(title = "活动结束时间")
    private LocalDate activityEndDate;
    @Schema(title = "费用开始时间")
    private LocalDate expenseStartDate;
    @Schema(title = "费用结束时间")
    private LocalDate expenseEndDate;
    @Schema(title = "是否倒签")
    private String isDateBack;
    @Schema(title = "倒签原因")
    private String dateBackReason;
    @Schema(title = "总金额")
    private BigDecimal applyAmount;
    @Schema(title = "申请人id")
    private Long applyUserId;
    @Schema(title = "申请人姓名")
    private String applyUserName;
    @Schema(title = "申请时间")
    private String applyTime;
    @Schema(title = "活动状态")
    private String status;
    @Schema(title = "活动状态名称")
    private String statusName;
    /**
     * Drives both getApprovalType and getIsAlterActivity; a null value is handled the same as
     * false.
     */
    @Schema(title = "活动是否修改")
    private Boolean isChanged;
    @Schema(title = "备份版本")
    private Integer backupVersion;
    /**
     * Has a generated setter, but the getter below derives its value from isChanged, so a value
     * set here is not what callers read.
     */
    @Schema(title = "是否修改")
    private Boolean isAlterActivity;

    @Schema(title = "提交审批次数 ")
    private Integer numberOfReApply;
    @Schema(title = "完成审批次数")
    private Integer numberOfReApprovals;
    @Schema(title = "首次审批通过金额")
    private BigDecimal originalApprovedAmount;

    @Schema(title = "当前审批节点")
    private String approvalNode;
    @Schema(title = "审批人id（多个）")
    private String approvalUserIds;
    @Schema(title = "审批人姓名（多个）")
    private String approvalUserNames;

    /**
     * Picks a localized label from isChanged: true gives the adjustment-approval message, while
     * false or null gives the new-approval message. The approvalType field declared further down
     * is not read here.
     */
    public String getApprovalType(){
        return Boolean.TRUE.equals(isChanged) ? I18nUtil.getMessage("调整审批") : I18nUtil.getMessage("新增审批") ;
    }

    /**
     * Returns isChanged as a non-null Boolean, so a null isChanged reads as false rather than
     * null.
     */
    public Boolean  getIsAlterActivity(){
        return Boolean.TRUE.equals(isChanged);
    }

    /**
     * Prefers this row's own lastApprovalTime and returns the approval time inherited from
     * BaseTaskVO only when it is null. For example, with no last approval recorded, the base
     * task's approval time is shown, and that value may itself be null.
     */
    public LocalDateTime getLastApprovalTime() {
        return lastApprovalTime != null ? lastApprovalTime : super.getApprovalTime();
    }

    @Schema(title = "最后审批时间")
    private LocalDateTime lastApprovalTime;

    @Schema(title = "是否特殊审批")
    private Boolean isSpecialApproval;

    @Schema(title = "上一个状态")
    private String previousHighestStatus;

    @Schema(title = "上一个状态的时间")
    private LocalDateTime previousHighestStatusTime;

    @Schema(title = "创建时间")
    private LocalDateTime createdTime;

    @Schema(title = "创建人")
    private String createdUserName;

    @Schema(title = "可操作按钮")
    private String operationButton;

    @Schema(title = "审批状态名")
    private String approvalStatusName;

    @Schema(title = "审批状态")
    private String approvalStatus;

    /**
     * Only the generated setter touches this field, because getApprovalType above computes its
     * result from isChanged.
     */
    @Schema(title = "审批类型")
    private String approvalType;

    /**
     * Each row nests summary items for the activity instead of only a count or total.
     */
    @Schema(title = "活动明细")
    private List<ActivityItemSimpleVO> itemList;

    /**
     * Holds the expense type names already joined with commas into a single string.
     */
    @Schema(title = "费用名称-逗号分隔")
    private String expenseTypeNames;

    @Schema(title = "警示类型")
    private String warnType;

    @Schema(title = "业务单元名称")
    private String businessZoneName;
}
