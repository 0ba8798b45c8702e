// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.instance.enums;

/**
 * 流程实例状态
 */
public enum FlowInstanceStatus {
    RUNNING
}
