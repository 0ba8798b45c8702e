/*
 * Marks whether listed items are chosen or excluded. getCodeByMsg turns a display label into its
 * code, so "选中" gives "select" and "剔除" gives "eliminate".
 */
package com.renrelin.sip.contract.enums;

/**
 * 选中或者剔除标识
 */
public enum SelectOrEliminateEnum {

    ELIMINATE("eliminate", "剔除"),
    SELECT("select", "选中");

    private final String code;
    private final String message;

    SelectOrEliminateEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Any other label, including null, yields null.
     */
    public static String getCodeByMsg(String msg) {
        for (SelectOrEliminateEnum selectOrEliminateEnum : SelectOrEliminateEnum.values()) {
            if (selectOrEliminateEnum.getMessage().equals(msg)) {
                return selectOrEliminateEnum.getCode();
            }
        }
        return null;
    }
}
