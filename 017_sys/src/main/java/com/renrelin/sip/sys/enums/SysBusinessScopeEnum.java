/*
 * Business scope values, each carrying a Chinese label for online or offline.
 */
package com.renrelin.sip.sys.enums;

public enum SysBusinessScopeEnum {
    ONLINE("线上"),
    OFFLINE("线下");

    private final String scope;

    SysBusinessScopeEnum(String scope) {
        this.scope = scope;
    }

    public String getScope() {
        return scope;
    }
}
