/*
 * Carries the filters for a paged query over project operation records: project ID and code,
 * operation type, approval result, task ID, approval flow instance, and an event-time window.
 * These are added to whatever BaseQueryDTO holds. Lombok generates the accessors and toString, and
 * equals/hashCode also compare the inherited fields.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
@Schema(title = "方案操作记录分页查询参数")
public class ProjectOperationLogQuery extends BaseQueryDTO {

    @Schema(title = "方案ID")
    private Long projectId;

    @Schema(title = "方案编码")
    private String projectCode;

    @Schema(title = "操作说明")
    private String operationType;

    @Schema(title = "审批结果")
    private String approvalResult;

    @Schema(title = "任务id")
    private String taskId;

    @Schema(title = "审批流flowInstanceId")
    private Long flowInstanceId;

    /**
     * Paired with eventTimeEnd to bound event time, and both keep time-of-day precision.
     */
    @Schema(title = "事件开始时间")
    private LocalDateTime eventTimeStart;

    @Schema(title = "事件结束时间")
    private LocalDateTime eventTimeEnd;
}
