/*
 * Carries one field-level change entry for a plan or one of its items. Each entry records which
 * form field changed, its old and new values as text, and the version labels before and after the
 * change. Lombok generates all accessors, both constructors, toString and equals/hashCode.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Schema(title = "方案变更记录VO")
public class ProjectAdjustLogVO extends BaseVO {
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

    @Schema(title = "旧值")
    private String oldValue;

    @Schema(title = "新值")
    private String newValue;

    /**
     * Boxed Integer, so it may be null when no ordering was set.
     */
    @Schema(title = "排序序号")
    private Integer sort;

    @Schema(title = "提交时间")
    private LocalDateTime submitTime;

    @Schema(title = "扩展描述")
    private String extend;

    @Schema(title = "是否渲染字体颜色")
    private Boolean isRendering;

}
