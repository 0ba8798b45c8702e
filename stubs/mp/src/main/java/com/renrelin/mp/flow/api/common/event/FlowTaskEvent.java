// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.common.event;

import lombok.Data;

/**
 * 流程任务事件
 */
@Data
public class FlowTaskEvent {
    private FlowTaskEventType eventType;
    private Long flowInstanceId;
    private Long flowTaskId;
    private Long businessKey;
    private String nodeKey;
}
