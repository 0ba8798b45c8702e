// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.common.event;

import lombok.Data;

/**
 * 流程节点事件
 */
@Data
public class FlowNodeEvent {
    private FlowNodeEventType eventType;
    private Long flowInstanceId;
    private Long businessKey;
    private String nodeKey;
    private String nodeName;
    private String opinion;
    /**
     * 流程变量（JSON）
     */
    private String variablesJson;
}
