/*
 * Enable/disable flag with a stored string code and a display name; queryByCode turns a stored
 * code back into a constant.
 */
package com.renrelin.sip.enums;

/**
 * 基础状态：启用/禁用
 */
public enum BaseStatus {
    ENABLED("ENABLED", "启用"),
    DISABLED("DISABLED", "禁用");

    private final String code;
    private final String name;

    BaseStatus(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * 根据编码查询，未匹配返回null
     */
    public static BaseStatus queryByCode(String code) {
        for (BaseStatus status : values()) {
            // The comparison starts from the constant's side, so a null code matches nothing and
            // the method returns null instead of throwing.
            if (status.code.equals(code)) {
                return status;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
