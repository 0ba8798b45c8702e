// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.task.dto;

import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 待办任务的业务主键及其流程实例扩展字段
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FlowTaskDuePageDto extends FlowInstanceExtDto {
    private Long businessKey;
}
