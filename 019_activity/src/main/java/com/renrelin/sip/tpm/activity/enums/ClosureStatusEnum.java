/*
 * Defines the closure states, from none through partial and final-pending to fully closed, with
 * hand-written getters and no setters.
 */
package com.renrelin.sip.tpm.activity.enums;

/**
 * 结案状态
 *
 */
public enum ClosureStatusEnum {
    NONE("none", "未结案"),
    ANY("any", "部分结案"),
    FINAL_PENDING("final_pending", "最终结案中"),
    ALL("all", "已结案")
    ;

    private String code;
    private String message;
    ClosureStatusEnum(String code, String message) {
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
     * Returns an empty string for an unknown or null code.
     */
    public static String getMessageByCode(String code) {
        for (ClosureStatusEnum closureStatusEnum : ClosureStatusEnum.values()) {
            if (closureStatusEnum.getCode().equals(code)) {
                return closureStatusEnum.getMessage();
            }
        }
        return "";

    }
}
