// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.common.event;

import lombok.Data;

/**
 * 流程实例事件
 */
@Data
public class FlowInstanceEvent {
    private FlowInstanceEventType eventType;
    private Long flowInstanceId;
    private Long businessKey;
    /**
     * 流程变量（JSON）
     */
    private String variablesJson;
}
