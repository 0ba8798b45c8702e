// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.common.event;

/**
 * 流程任务事件类型
 */
public enum FlowTaskEventType {
    TASK_COMPLETE,
    TASK_REJECT,
    TASK_CHANGE_ASSIGNEE,
    TASK_DELEGATE
}
