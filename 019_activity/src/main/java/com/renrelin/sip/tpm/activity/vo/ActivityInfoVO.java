/*
 * Detail view of one activity header. It holds identity, status, business unit, plan and budget
 * references, activity and expense date ranges, back-dating, amounts, applicant, attachments, and
 * flags that tell the page what to show. Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * 活动主信息(详情)；由活动主表按同名属性复制，字段与保存入参 ActivityInfoDTO 对应
 */
@Data
@Schema(title = "活动主信息")
public class ActivityInfoVO {

    @Schema(title = "id")
    private Long id;

    @Schema(title = "活动系统编码")
    private String activityCode;

    @Schema(title = "活动名称")
    private String activityName;

    @Schema(title = "类型")
    private String type;

    /**
     * Holds the stored status code; the text shown to users travels separately in statusName.
     */
    @Schema(title = "状态")
    private String status;

    @Schema(title = "状态名称")
    private String statusName;

    @Schema(title = "业务单元id")
    private Long businessZoneId;

    @Schema(title = "业务单元名称")
    private String businessZoneName;

    @Schema(title = "专项项目号")
    private String projectCode;

    @Schema(title = "项目名称")
    private String projectName;

    @Schema(title = "项目主题编码")
    private String projectThemeCode;

    @Schema(title = "项目主题名称")
    private String projectThemeName;

    @Schema(title = "预算模板编码")
    private String budgetTemplateCode;

    @Schema(title = "预算模板名称")
    private String budgetTemplateName;

    @Schema(title = "预算负责人编码")
    private String boCode;

    @Schema(title = "预算负责人名称")
    private String boName;

    /**
     * The activity period and the expense period are two independent date ranges, held as
     * LocalDate without a time part.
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
     * Boxed Boolean, as are the other is-flags, so null is possible and distinct from false.
     */
    @Schema(title = "是否倒签")
    private Boolean isDateBack;

    @Schema(title = "倒签说明")
    private String dateBackReason;

    /**
     * BigDecimal keeps the amount and the forecast as exact decimals.
     */
    @Schema(title = "申请金额(含税)")
    private BigDecimal applyAmountWithTax;

    @Schema(title = "销量预估")
    private BigDecimal salesForecastAmount;

    @Schema(title = "申请人id")
    private Long applyUserId;

    @Schema(title = "申请人")
    private String applyUserName;

    @Schema(title = "申请时间")
    private LocalDateTime applyTime;

    @Schema(title = "备注")
    private String remark;

    /**
     * A list of id strings, so one activity can carry several attachments.
     */
    @Schema(title = "附件id")
    private List<String> attachmentFileIds;

    @Schema(title = "是否专项费用")
    private Boolean isSpecialFund;

    /**
     * These display flags are separate from status, so they can vary for the same stored state.
     */
    @Schema(title = "是否展示申请金额")
    private Boolean isShowApplyAmount;

    @Schema(title = "是否展示关闭按钮")
    private Boolean isShowCloseBtn;

    @Schema(title = "是否展示结案按钮")
    private Boolean isShowClosureBtn;

    /**
     * A list, so one activity can carry more than one import row number.
     */
    @Schema(title = "导入行号")
    private List<Integer> rowIndexList;
}
