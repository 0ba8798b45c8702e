/*
 * Carries one row of a general activity list back to API callers, pairing codes with display names
 * for status, category, plan and theme, plus dates, untaxed amount, applicant and approval
 * details; Lombok generates accessors, and the Swagger titles label each field in the OpenAPI
 * schema.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.model.BaseTaskVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "通用活动列表返回值")
public class CommonActivityListVO extends BaseTaskVO {

    @Schema(title = "活动状态编码")
    private String status;

    @Schema(title = "活动状态名称")
    private String statusName;

    @Schema(title = "活动编号")
    private String activityCode;

    @Schema(title = "活动名称")
    private String activityName;

    @Schema(title = "活动分类编码")
    private String activityCategoryCode;

    @Schema(title = "活动分类名称")
    private String activityCategoryName;

    @Schema(title = "业务单元名称")
    private String businessZoneName;

    @Schema(title = "方案编号")
    private String projectCode;

    @Schema(title = "方案名称")
    private String projectName;

    @Schema(title = "项目主题编码")
    private String projectThemeCode;

    @Schema(title = "项目主题名称")
    private String projectThemeName;

    /**
     * Holds only a calendar date, unlike applyTime, which keeps the time of day.
     */
    @Schema(title = "活动开始时间")
    private LocalDate activityStartDate;

    @Schema(title = "活动结束时间")
    private LocalDate activityEndDate;

    @Schema(title = "申请金额（未税）")
    private BigDecimal applyAmountWithoutTax;

    @Schema(title = "申请人ID")
    private Long applyUserId;

    @Schema(title = "申请人姓名")
    private String applyUserName;

    @Schema(title = "申请时间")
    private LocalDateTime applyTime;

    @Schema(title = "审批节点")
    private String approvalNode;

    /**
     * All approver names travel as one string value.
     */
    @Schema(title = "审批人")
    private String approvalUserNames;

    @Schema(title = "可操作按钮")
    private String operationButton;
}
