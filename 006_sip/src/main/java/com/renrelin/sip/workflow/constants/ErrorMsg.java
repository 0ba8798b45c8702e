/*
 * Declares no members, and its private constructor blocks creating instances.
 */
package com.renrelin.sip.workflow.constants;

public class ErrorMsg {
    private ErrorMsg() {
    }
}
