/*
 * Holds one activity row for batch approval: its status, customer, amounts, promotion dates and
 * the approval-flow task it belongs to. Lombok supplies accessors, toString and equality over all
 * fields. There is no explicit constructor, so instances start with every field null.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class ActivityBatchApprovalVO {
    @Schema(title = "活动ID")
    private Long id;

    @Schema(title = "状态")
    private String status;

    /**
     * Has the same Schema title as status, so the generated docs show both fields under one label.
     */
    @Schema(title = "状态")
    private String statusName;

    @Schema(title = "活动编码")
    private String activityCode;

    @Schema(title = "活动名称")
    private String activityName;

    /**
     * A String rather than a boolean, so any value the caller sets passes through unchanged.
     */
    @Schema(title = "是否倒签")
    private String isDateBack;

    @Schema(title = "客户")
    private String soldToCode;

    @Schema(title = "客户")
    private String soldToName;

    @Schema(title = "客户组")
    private String accountGroupCode;

    @Schema(title = "客户组")
    private String accountGroupName;

    @Schema(title = "审批类型")
    private String approvalType;

    /**
     * BigDecimal keeps the amount exact, with none of the rounding drift that double would add.
     */
    @Schema(title = "申请金额（元）")
    private BigDecimal applyAmount;

    @Schema(title = "促销开始时间")
    private LocalDate activityStartDate;

    @Schema(title = "促销结束时间")
    private LocalDate activityEndDate;

    @Schema(title = "审批流taskId")
    private Long flowTaskId;


}
