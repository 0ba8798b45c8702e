/*
 * MyBatis-Plus entity for the activity_adjust_log table; each row ties an activity, and optionally
 * one of its items, to a form field with its old and new value, the version before and after, a
 * sort order and a submit time.
 */
package com.renrelin.sip.tpm.activity.domain.activityAdjustLog.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 活动变更记录
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "活动变更记录")
@TableName("activity_adjust_log")
@NoArgsConstructor
@AllArgsConstructor
public class ActivityAdjustLog extends BaseEntity {
    /**
     * Lombok generates the all-args constructor from the fields of this class in the order they
     * are declared here and leaves out the BaseEntity fields, so moving a field changes the
     * parameter order.
     */
    @Schema(title = "活动ID")
    private Long activityId;
    @Schema(title = "活动编码")
    private String activityCode;
    @Schema(title = "活动条款id")
    private Long activityItemId;
    @Schema(title = "活动条款编码")
    private String activityItemCode;
    @Schema(title = "模块")
    private String module;
    @Schema(title = "变更前版本号")
    private String previousVersion;
    @Schema(title = "当前版本号")
    private String currentVersion;
    @Schema(title = "表单字段")
    private String field;
    @Schema(title = "表单字段名称")
    private String fieldName;
    @Schema(title = "旧值")
    private String oldValue;
    @Schema(title = "新值")
    private String newValue;
    @Schema(title = "排序序号")
    private Integer sort;
    @Schema(title = "排序序号")
    private LocalDateTime submitTime;
    @Schema(title = "扩展描述")
    private String extend;
}
