// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.common.event;

/**
 * 流程节点事件类型
 */
public enum FlowNodeEventType {
    NODE_START,
    NODE_COMPLETE
}
