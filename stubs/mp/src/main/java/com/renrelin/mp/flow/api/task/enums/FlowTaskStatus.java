// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.task.enums;

/**
 * 流程任务状态
 */
public enum FlowTaskStatus {
    RUNNING,
    COMPLETED,
    REJECTED,
    SUSPENDED
}
