/*
 * Keys of array-valued extension fields on a flow instance; getCode returns the stored key string,
 * for example "more_bu" for MORE_BU.
 */
package com.renrelin.sip.enums;

/**
 * 流程实例数组扩展字段key
 */
public enum ExtArrayFieldKeyEnum {

    /**
     * 业务区域
     */
    MORE_BU("more_bu"),
    /**
     * 指引
     */
    GUIDELINE("guideline"),
    ;

    ExtArrayFieldKeyEnum(String code) {
        this.code = code;
    }

    private final String code;

    public String getCode() {
        return code;
    }
}
