/*
 * Page orientations with a code and a display name; Lombok @Getter generates getCode and getName.
 */
package com.renrelin.sip.onlinecontract.enums;

import lombok.Getter;

/**
 * 纵向：portrait， 横向：landscape
 */
@Getter
public enum PdfOrientation {
    /**
     * Each code matches its constant's name, so getCode() and name() return the same text.
     */
    portrait("portrait", "纵向"),
    landscape("landscape", "横向");

    private final String code;
    private final String name;
    PdfOrientation(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
