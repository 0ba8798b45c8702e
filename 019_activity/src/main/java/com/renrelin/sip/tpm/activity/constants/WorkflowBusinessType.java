/*
 * Lowercase business-type strings for activity, project and conclusion records; the private
 * constructor blocks instances.
 */
package com.renrelin.sip.tpm.activity.constants;

public class WorkflowBusinessType {

    private WorkflowBusinessType() {
    }

    /**
     * 活动
     */
    public static final String ACTIVITY = "activity";
    /**
     * 项目
     */
    public static final String PROJECT = "project";

    /**
     * 结论
     */
    public static final String CONCLUSION = "conclusion";

}
