// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.task.dto;

import com.renrelin.mp.flow.api.task.enums.FlowTaskStatus;

import java.util.List;

import lombok.Data;

/**
 * 流程任务列表查询条件（为空的条件不过滤）
 */
@Data
public class FlowTaskInfoListDto {
    private Long assigneeUserId;
    private String flowProjectCode;
    private Long businessKey;
    private Long flowInstanceId;
    private String nodeKey;
    private List<FlowTaskStatus> status;
}
