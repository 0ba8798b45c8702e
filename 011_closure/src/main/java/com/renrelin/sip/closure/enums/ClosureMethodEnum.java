/*
 * Closure methods, of which only activity-based closure, with code activity, is defined.
 */
package com.renrelin.sip.closure.enums;

/**
 * 结案方式 字典:closure_method
 */
public enum ClosureMethodEnum {
    /** by活动 */
    BY_ACTIVITY("activity");

    private final String code;

    ClosureMethodEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
