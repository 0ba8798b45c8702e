/*
 * Carries one activity closure record for output: the scheme it belongs to with its date range,
 * the activity, who created the closure and when, and its item lines. Because callSuper is true,
 * the inherited BaseVO fields count in equals and hashCode.
 */
package com.renrelin.sip.closure.vo;

import com.renrelin.sip.model.BaseVO;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**结案数据输出VO*/
@Data
@EqualsAndHashCode(callSuper = true)
public class ActivityClosureApplyVO extends BaseVO {
    @Schema(title = "方案id")
    private Long projectId;
    @Schema(title = "方案编号")
    private String projectCode;
    @Schema(title = "方案名称")
    private String projectName;
    /**
     * Written in JSON as yyyy-MM-dd; a LocalDate has no time part, so the GMT+8 zone does not
     * shift the date.
     */
    @Schema(title = "方案开始时间")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    private LocalDate projectStartDate;
    @Schema(title = "方案结束时间")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    private LocalDate projectEndDate;
    @Schema(title = "活动id")
    private Long activityId;
    @Schema(title = "活动编码")
    private String activityCode;
    @Schema(title = "活动名称")
    private String activityName;
    @Schema(title = "结案创建人id")
    private Long closureCreatedUserId;
    @Schema(title = "结案创建人名称")
    private String closureCreatedUserName;
    /**
     * Unlike the two dates, this timestamp has no JsonFormat, so it uses the mapper's default
     * LocalDateTime format.
     */
    @Schema(title = "结案创建时间")
    private LocalDateTime closureCreatedTime;
    @Schema(title = "结案明细列表")
    private List<ActivityClosureItemApplyVO> activityItemList;
    @Schema(title = "业务空间名称")
    private String businessZoneName;
}
