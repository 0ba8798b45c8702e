/*
 * Yes/no flag stored as the code Y or N, with a display name for each.
 */
package com.renrelin.sip.dataCenter.enums;

/**
 * 是否
 */
public enum YesOrNo {
    YES("Y", "是"),
    NO("N", "否");

    private final String code;
    private final String name;

    YesOrNo(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * 根据编码取名称，未匹配返回null
     */
    public static String getNameByCode(String code) {
        // Matching is case-sensitive: getNameByCode("Y") returns the YES name, while "y" or null
        // returns null.
        for (YesOrNo item : values()) {
            if (item.code.equals(code)) {
                return item.name;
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
