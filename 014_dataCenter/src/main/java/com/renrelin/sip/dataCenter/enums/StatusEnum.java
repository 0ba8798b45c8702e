/*
 * Enabled and disabled states, each carrying a status string identical to its constant name.
 */
package com.renrelin.sip.dataCenter.enums;

/**
 * 启用状态
 */
public enum StatusEnum {
    ENABLED("ENABLED"),
    DISABLED("DISABLED");

    private final String status;

    StatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
