/*
 * Carries one activity's closure detail as a Lombok data object: its ids, code, name, type and
 * status, its project's code, name and date range, the activity's own dates and the business zone
 * name.
 */
package com.renrelin.sip.tpm.activity.vo.activity;

import com.renrelin.sip.model.BaseVO;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Equality and hash code also take in BaseVO's fields, but the generated toString lists only the
 * fields declared here.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class ActivityClosureDetailVO extends BaseVO {
    @Schema(title = "活动id")
    private Long id;

    @Schema(title = "活动编码")
    private String activityCode;

    @Schema(title = "活动名称")
    private String activityName;

    @Schema(title = "活动大类型")
    private String type;

    @Schema(title = "活动状态")
    private String status;

    @Schema(title = "方案id")
    private Long projectId;

    @Schema(title = "方案编号")
    private String projectCode;

    @Schema(title = "方案名称")
    private String projectName;

    /**
     * A LocalDate has no time of day, so the pattern writes only year, month and day.
     */
    @Schema(title = "方案开始时间")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    private LocalDate projectStartDate;

    @Schema(title = "方案结束时间")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    private LocalDate projectEndDate;

    @Schema(title = "活动开始时间")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    private LocalDate activityStartDate;

    @Schema(title = "活动开始时间")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    private LocalDate activityEndDate;

    @Schema(title = "业务空间名称")
    private String businessZoneName;
}
