/*
 * Project types, each with a code and a display name. The two lookups differ on an unknown code:
 * getByCode fails through Asserts, while getNameByCode returns null.
 */
package com.renrelin.sip.tpm.activity.enums;

import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.utils.Asserts;

public enum ProjectTypeEnum {

    /**项目类型**/
    GENERAL("GENERAL","通用"),
    DISCOUNT("DISCOUNT","直供变价"),
    BOGO("BOGO","随单搭赠"),
    SAMPLE_FEE("SAMPLE_FEE","样品费"),
    PRPO("PRPO","采购类");
    private String code;
    private String name;
    ProjectTypeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
    /**
     * An unknown code goes to Asserts.fail with a localized message. The null after that call is
     * returned only if Asserts.fail lets the call continue.
     */
    public static ProjectTypeEnum getByCode(String code) {
        for (ProjectTypeEnum value : ProjectTypeEnum.values()) {
            if(value.getCode().equals(code)){
                return value;
            }
        }
        Asserts.fail(I18nUtil.getMessage("项目类型不存在"));
        return null;
    }

    /**
     * Returns null for an unknown code instead of failing.
     */
    public static String getNameByCode(String code) {
        for (ProjectTypeEnum value : ProjectTypeEnum.values()) {
            if(value.getCode().equals(code)){
                return value.getName();
            }
        }
        return null;
    }

}
