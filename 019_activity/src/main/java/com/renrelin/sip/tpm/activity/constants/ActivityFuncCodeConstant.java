/*
 * Holds one function code, kept as a numeric string, for the short-term activity list.
 */
package com.renrelin.sip.tpm.activity.constants;

public class ActivityFuncCodeConstant {
    public final static String ACTIVITY_SHORT_TERM_LIST_CASE = "4020107";

}
