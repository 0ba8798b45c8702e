/*
 * Lists the activity templates. Each entry takes both its code and its template value from the
 * same ActivityTemplateConstant entry and adds a display description. queryByCode maps a stored
 * code back to its template.
 */
package com.renrelin.sip.tpm.activity.enums;

import com.renrelin.sip.tpm.activity.constants.ActivityTemplateConstant;

import lombok.Getter;

/**
 * 活动模板；template 为计算策略 bean 名(ActivityDetailStrategy)
 */
@Getter
public enum ActivityTemplateEnum {
    GENERAL(ActivityTemplateConstant.GENERAL, "普通活动", ActivityTemplateConstant.GENERAL),
    STORE_DISPLAY(ActivityTemplateConstant.STORE_DISPLAY, "门店陈列", ActivityTemplateConstant.STORE_DISPLAY),
    PROMOTION_DISCOUNT(ActivityTemplateConstant.PROMOTION_DISCOUNT, "促销折让", ActivityTemplateConstant.PROMOTION_DISCOUNT),
    LUMP_SUM(ActivityTemplateConstant.LUMP_SUM, "赞助", ActivityTemplateConstant.LUMP_SUM),
    CONDITION_REBATE(ActivityTemplateConstant.CONDITION_REBATE, "满额返", ActivityTemplateConstant.CONDITION_REBATE),
    BOGO(ActivityTemplateConstant.BOGO, "买赠", ActivityTemplateConstant.BOGO),
    FREE_GOODS(ActivityTemplateConstant.FREE_GOODS, "赠送", ActivityTemplateConstant.FREE_GOODS),
    PRPO(ActivityTemplateConstant.PRPO, "PRPO", ActivityTemplateConstant.PRPO);

    private final String code;
    private final String description;
    /**
     * Every entry passes the same constant as for code, so code and template can differ only if an
     * entry is changed to pass different values.
     */
    private final String template;

    ActivityTemplateEnum(String code, String description, String template) {
        this.code = code;
        this.description = description;
        this.template = template;
    }

    /**
     * 未匹配返回 null
     */
    public static ActivityTemplateEnum queryByCode(String code) {
        // Scans in declaration order comparing each code with equals against the argument, so null
        // or an unknown code falls through to null.
        for (ActivityTemplateEnum value : values()) {
            if (value.getCode().equals(code)) {
                return value;
            }
        }
        return null;
    }
}
