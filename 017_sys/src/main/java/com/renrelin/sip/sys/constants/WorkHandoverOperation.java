/*
 * Defines the work handover operation code and its Chinese display name.
 */
package com.renrelin.sip.sys.constants;

public class WorkHandoverOperation {

    private WorkHandoverOperation() {

    }

    public static final String WORK_HANDOVER = "work_handover";
    public static final String WORK_HANDOVER_NAME = "工作交接";

}
