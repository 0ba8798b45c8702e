// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.constants;

/**
 * 流程常量
 */
public class FlowConstant {

    /**
     * 任务非系统自动完成
     */
    public static final int AUTO_COMPLETE_FLAG_NO = 0;

    private FlowConstant() {
    }
}
