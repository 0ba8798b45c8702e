/*
 * Business type codes for closure workflows: contract, rebate and activity; each value equals its
 * name.
 */
package com.renrelin.sip.closure.constants;

public class WorkflowClosureBusinessType {
    private WorkflowClosureBusinessType() {
    }
    public static final String CLOSURE_CONTRACT = "CLOSURE_CONTRACT";
    public static final String CLOSURE_REBATE = "CLOSURE_REBATE";
    public static final String CLOSURE_ACTIVITY = "CLOSURE_ACTIVITY";
}
