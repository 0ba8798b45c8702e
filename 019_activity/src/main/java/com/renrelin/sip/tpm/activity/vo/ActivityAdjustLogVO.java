/*
 * Response view of one activity change record: a single form field's old and new value between a
 * previous and current version, linked to an activity and an activity item, plus sort order,
 * submit time and a rendering flag.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Lombok generates accessors, both constructors, toString and equals/hashCode; callSuper = true
 * makes equals and hashCode also compare the inherited BaseVO fields.
 */
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "活动变更记录VO")
public class ActivityAdjustLogVO extends BaseVO {


    /**
     * 活动id
     */
    @Schema(title = "活动ID")
    private Long activityId;


    /**
     * Activity code, carried next to activityId.
     */
    @Schema(title = "活动编码")
    private String activityCode;

    /**
     * 活动条款id
     */
    @Schema(title = "活动条款id")
    private Long activityItemId;

    /**
     * Activity item code, paired with activityItemId.
     */
    @Schema(title = "活动条款编码")
    private String activityItemCode;

    /**
     * 模块
     */
    @Schema(title = "模块")
    private String module;

    /**
     * 变更前版本号
     */
    @Schema(title = "变更前版本号")
    private String previousVersion;

    /**
     * 当前版本号
     */
    @Schema(title = "当前版本号")
    private String currentVersion;

    /**
     * 表单字段
     */
    @Schema(title = "表单字段")
    private String field;
    /**
     * 表单字段名称
     */
    @Schema(title = "表单字段名称")
    private String fieldName;
    /**
     * 旧值
     */
    @Schema(title = "旧值")
    private String oldValue;

    /**
     * 新值
     */
    @Schema(title = "新值")
    private String newValue;

    /**
     * 排序序号
     */
    @Schema(title = "排序序号")
    private Integer sort;

    /**
     * 提交时间
     */
    @Schema(title = "排序序号")
    private LocalDateTime submitTime;

    /**
     * Extended description text for this change record.
     */
    @Schema(title = "扩展描述")
    private String extend;

    /**
     * 是否渲染字体颜色
     */
    @Schema(title = "是否渲染字体颜色")
    private Boolean isRendering;

}
