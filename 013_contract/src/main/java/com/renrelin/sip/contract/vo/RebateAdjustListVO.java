/*
 * Carries one manual rebate adjustment row for a list view, covering its code, sold-to party,
 * hierarchy, attachments, approval state, people and timestamps. Lombok's @Data supplies getters,
 * setters, equals, hashCode and toString.
 */
package com.renrelin.sip.contract.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

@Data
public class RebateAdjustListVO {
    @Schema(title = "人工调整 id")
    private Long id;

    @Schema(title = "调整单号")
    private String adjustCode;

    @Schema(title = "售达方，rebate 1条记录只1个售达方")
    private String soldToCode;

    /**
     * This is a list, so one adjustment may carry more than one hierarchy code.
     */
    @Schema(title = "组织层级code")
    private List<String> hierarchyCode;

    @Schema(title = "文件上传版本号")
    private List<String> attachmentFileIds;

    @Schema(title = "审批状态")
    private String status;

    @Schema(title = "审批状态 名称")
    private String statusName;

    @Schema(title = "备注")
    private String remark;

    @Schema(title = "申请人")
    private Long commitBy;

    @Schema(title = "申请人姓名")
    private String commitUser;

    /**
     * Date only, unlike createdTime and approvalTime, which keep the time of day.
     */
    @Schema(title = "申请时间")
    private LocalDate commitDate;

    @Schema(title = "当前审批节点")
    private String approvalNode;

    /**
     * Several approver ids share one plain string rather than a list, as do the names in
     * approvalUserNames.
     */
    @Schema(title = "审批人id（多个）")
    private String approvalUserIds;

    @Schema(title = "审批人姓名（多个）")
    private String approvalUserNames;

    @Schema(title = "创建时间")
    private LocalDateTime createdTime;

    @Schema(title = "名称")
    private String createdUserName;

    @Schema(title = "创建人")
    private Long createdUserId;

    @Schema(title = "可操作按钮")
    private String operationButton;

    @Schema(title = "审批时间")
    private LocalDateTime approvalTime;
}
