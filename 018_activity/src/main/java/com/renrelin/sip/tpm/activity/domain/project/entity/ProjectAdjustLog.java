/*
 * Maps one row of the project_adjust_log table through MyBatis-Plus. Each row records a single
 * change to a project or one of its items: which field changed, its value before and after, and
 * the version numbers on each side. Lombok generates the accessors, both constructors, and
 * equals/hashCode that also include the BaseEntity fields.
 */
package com.renrelin.sip.tpm.activity.domain.project.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 方案变更记录
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@TableName("project_adjust_log")
@Schema(title = "方案变更记录")
public class ProjectAdjustLog extends BaseEntity {

    @Schema(title = "方案ID")
    private Long projectId;

    @Schema(title = "方案编码")
    private String projectCode;

    @Schema(title = "方案条款id")
    private Long projectItemId;

    @Schema(title = "方案条款编码")
    private String projectItemCode;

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

    /**
     * Old and new values are kept as text, so a change to a field of any type fits in the same two
     * columns.
     */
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
