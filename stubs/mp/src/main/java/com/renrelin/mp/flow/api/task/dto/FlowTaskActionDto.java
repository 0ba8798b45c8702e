// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.task.dto;

import java.util.Map;

import lombok.Data;

/**
 * 任务操作（同意 / 驳回）
 */
@Data
public class FlowTaskActionDto {
    private Long flowTaskId;
    private String opinion;
    private Map<String, Object> variables;
}
