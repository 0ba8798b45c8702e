/*
 * Input for the main activity record in create and batch-import flows, holding codes, project and
 * budget links, activity and expense date ranges, back-dating, amount and applicant data. For
 * imports it also holds the source Excel row numbers and a growing list of validation messages.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 活动主信息入参(ActivityDTO.activityInfo)
 */
@Data
@Schema(title = "活动主信息入参")
public class ActivityInfoDTO {

    @Schema(title = "id")
    private Long id;

    @Schema(title = "活动系统编码")
    private String activityCode;

    @Schema(title = "活动名称")
    private String activityName;

    @Schema(title = "类型")
    private String type;

    @Schema(title = "状态")
    private String status;

    /**
     * A single business unit id, unlike the bitmap used on project list rows.
     */
    @Schema(title = "业务单元id")
    private Long businessZoneId;

    @Schema(title = "专项项目号")
    private String projectCode;

    @Schema(title = "项目名称")
    private String projectName;

    @Schema(title = "项目主题编码")
    private String projectThemeCode;

    @Schema(title = "预算模板编码")
    private String budgetTemplateCode;

    @Schema(title = "预算负责人编码")
    private String boCode;

    /**
     * Activity and expense ranges are plain dates; only applyTime carries a time of day.
     */
    @Schema(title = "活动开始时间")
    private LocalDate activityStartDate;

    @Schema(title = "活动结束时间")
    private LocalDate activityEndDate;

    @Schema(title = "费用开始时间")
    private LocalDate expenseStartDate;

    @Schema(title = "费用结束时间")
    private LocalDate expenseEndDate;

    /**
     * Goes with dateBackReason, which explains the back-dating.
     */
    @Schema(title = "是否倒签")
    private Boolean isDateBack;

    @Schema(title = "倒签说明")
    private String dateBackReason;

    /**
     * Amount including tax, as BigDecimal to avoid rounding.
     */
    @Schema(title = "申请金额(含税)")
    private BigDecimal applyAmountWithTax;

    @Schema(title = "申请人id")
    private Long applyUserId;

    @Schema(title = "申请人")
    private String applyUserName;

    @Schema(title = "申请时间")
    private LocalDateTime applyTime;

    @Schema(title = "备注")
    private String remark;

    /**
     * Attachment ids are strings, not numeric ids.
     */
    @Schema(title = "附件id")
    private List<String> attachmentFileIds;

    /**
     * 批量导入时该活动对应的 excel 行号
     */
    @Schema(title = "导入行号")
    private List<Integer> rowIndexList;

    /**
     * 批量导入校验信息，逐条追加
     */
    @Schema(title = "校验信息")
    private List<String> messageList = new ArrayList<>();
}
