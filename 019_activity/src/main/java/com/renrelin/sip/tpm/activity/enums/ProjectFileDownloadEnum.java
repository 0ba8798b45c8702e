/*
 * Maps the BOGO, store and general download kinds to the string codes 1, 2 and 3.
 */
package com.renrelin.sip.tpm.activity.enums;

public enum ProjectFileDownloadEnum {

    BOGO("1"),

    STORE("2"),

    GENERAL("3"),


    ;

    private String code;

    ProjectFileDownloadEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
