// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.task.vo;

import java.util.Date;

import lombok.Data;

/**
 * 流程任务
 */
@Data
public class FlowTaskBaseVo {
    private Long businessKey;
    private Long assigneeUserId;
    private Date startTime;
}
