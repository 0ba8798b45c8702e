/*
 * Two item states, each pairing a stored code with a display message. getByCode turns a code back
 * into its constant.
 */
package com.renrelin.sip.tpm.activity.enums;

public enum ProjectItemStatusEnum {
    /**未生效**/
    NOT_EFFECTIVE("not_effective","未生效"),
    /**生效中**/
    IS_EFFECTIVE("is_effective","生效中");
    private String code;
    private String message;

    ProjectItemStatusEnum(String code, String message) {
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
     * The match is exact and case-sensitive, so an unknown or null code returns null and callers
     * must check the result.
     */
    public static ProjectItemStatusEnum getByCode(String code) {
        for (ProjectItemStatusEnum value : ProjectItemStatusEnum.values()) {
            if(value.getCode().equals(code)){
                return value;
            }
        }
        return null;
    }
}
