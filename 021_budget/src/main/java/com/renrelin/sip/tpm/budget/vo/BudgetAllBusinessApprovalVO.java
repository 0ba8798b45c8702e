/*
 * Holds one budget document's approval-flow data as a Lombok @Data bean, so accessors and toString
 * are generated, and equals/hashCode also compare the fields inherited from BaseTaskVO. Several
 * codes (type, version, template, status, approval status) sit beside separate name fields, and
 * nothing here keeps each pair consistent.
 */
package com.renrelin.sip.tpm.budget.vo;

import com.renrelin.sip.model.BaseTaskVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @Description:预算总审批流
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BudgetAllBusinessApprovalVO extends BaseTaskVO {
    @Schema(title = "id")
    private Long id;
    @Schema(title = "父级分配Code")
    private String parentBusinessCode;
    @Schema(title = "业务单类型")
    private String businessType;
    /**
     * Shares its Schema title with businessType.
     */
    @Schema(title = "业务单类型")
    private String businessTypeName;
    @Schema(title = "预算单号")
    private String businessCode;
    @Schema(title = "预算年")
    private String budgetYear;
    @Schema(title = "预算版本类型AOP/LE")
    private String versionType;
    @Schema(title = "预算版本类型AOP/LE(名称)")
    private String versionTypeName;
    @Schema(title = "预算模板")
    private String budgetTemplate;
    @Schema(title = "预算模板名称")
    private String budgetTemplateName;
    @Schema(title = "BudgetOwner")
    private String budgetOwner;
    @Schema(title = "组织层级")
    private String hierarchyCode;
    @Schema(title = "组织层级名称")
    private String hierarchyName;
    /**
     * BigDecimal keeps the GS and TS totals exact in decimal; unset totals stay null.
     */
    @Schema(title = "单据总GS")
    private BigDecimal totalGs;
    @Schema(title = "单据总TS")
    private BigDecimal totalTs;
    @Schema(title = "备注")
    private String remark;
    @Schema(title = "单据状态")
    private String status;
    @Schema(title = "单据状态名称")
    private String statusName;
    @Schema(title = "导入文件备份(也走统一附件接口)")
    private Long importFileBackup;
    /**
     * Packs several attachment ids into one String, unlike the single Long importFileBackup.
     */
    @Schema(title = " 附件ids, 多个文件")
    private String fileIds;
    @Schema(title = "提交人")
    private Long applyUserId;
    @Schema(title = "提交人")
    private String applyUserName;
    @Schema(title = "提交时间")
    private LocalDateTime applyTime;
    @Schema(title = "当前审批人")
    private String approvalUserNames;
    /**
     * Like approvalUserNames this is a plain String; nothing here checks that the two list the
     * same approvers in the same order.
     */
    @Schema(title = "当前审批人id")
    private String approvalUserIds;
    @Schema(title = "审批时间")
    private LocalDateTime lastApprovalTime;
    @Schema(title = "显示按钮")
    private String operationButton;
    @Schema(title = "审批状态")
    private String approvalStatus;
    @Schema(title = "审批状态名称")
    private String approvalStatusName;

    @Schema(title = "bu名称")
    private String businessZoneName;

    @Schema(title = "拒绝人")
    private String rejectUserName;
    @Schema(title = "拒绝原因")
    private String rejectReason;
}
