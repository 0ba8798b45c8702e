/*
 * Defines the assessment dimensions (retail, shipment and no assessment) as code/message pairs in
 * which each code equals its constant name.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

/**
 * 考核维度
 *
 */
@Getter
public enum AssessmentDimensionEnum {
    RETAIL("RETAIL", "零售"),
    SHIPMENT("SHIPMENT", "发货"),
    NO_ASSESSMENT("NO_ASSESSMENT", "无需考核");

    private final String code;
    private final String message;

    AssessmentDimensionEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Unknown or null codes give an empty string rather than null.
     */
    public static String getMessageByCode(String code) {
        for (AssessmentDimensionEnum assessmentDimensionEnum : AssessmentDimensionEnum.values()) {
            if (assessmentDimensionEnum.getCode().equals(code)) {
                return assessmentDimensionEnum.getMessage();
            }
        }
        return "";

    }
}
