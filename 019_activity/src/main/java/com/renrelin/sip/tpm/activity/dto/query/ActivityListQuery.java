/*
 * Holds the filters, keyword search and sort choice for listing activities, exposed through Lombok
 * getters and setters and given OpenAPI Schema titles.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality and hash code include BaseQueryDTO's fields, but toString has no callSuper, so it
 * prints only the fields declared here.
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
@Schema(title = "活动列表查询参数")
public class ActivityListQuery extends BaseQueryDTO {

    /**
     * 类型
     */
    private String type;
    /**
     * 活动系统编码
     */
    @Schema(title = "活动系统编码")
    private String activityCode;
    /**
     * 活动名称
     */
    @Schema(title = "活动名称")
    private String activityName;
    /**
     * 方案号
     */
    @Schema(title = "方案号")
    private String projectCode;
    /**
     * 方案名称
     */
    @Schema(title = "方案名称")
    private String projectName;

    /**
     * 活动日期起始结束
     */
    @Schema(title = "活动开始时间")
    private LocalDate activityStartDate;
    /**
     * Closes the date range that activityStartDate opens; both fields are LocalDate, so neither
     * holds a time of day.
     */
    @Schema(title = "活动结束时间")
    private LocalDate activityEndDate;

    /**
     * ActivityStatusEnum
     * ApprovalStatusEnum
     */
    @Schema(title = "活动状态")
    private String status;
    /**
     * 警示 ActivityWarnTypeEnum
     */
    @Schema(title = "警示类型")
    private List<String> warnType;
    /**
     * 提交人姓名
     */
    @Schema(title = "申请人")
    private String applyUserName;
    /**
     * 审批状态 ApprovalStatus
     */
    @Schema(title = "审批状态")
    private String approvalStatus;

    /**
     * 搜索关键词，名称或编号
     */
    @Schema(title = "搜索内容")
    private String keyword;

    /**
     * 排序字段
     */
    @Schema(title = "排序字段 time amount")
    private String sortField;

    /**
     * 排序 ActivityApproveSort
     */
    @Schema(title = "排序 DESC ASC")
    private String sort;

    /**
     * This field and the ones below it carry no Schema title, unlike the fields above.
     */
    private List<String> hierarchyCodes;

    /**
     * Holds several status values, alongside the single status string above.
     */
    private List<String> statusList;

    private Long userId;

    /**
     * id集合
     */
    private List<Long> idList;
    
    private String isReject;
}
