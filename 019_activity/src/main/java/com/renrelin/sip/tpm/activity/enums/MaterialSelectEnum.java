/*
 * Defines how a product range is limited: all, brand, category, subcategory, tag or single SKU,
 * each with a code and a description. The three hierarchy levels use the codes 1 to 3.
 */
package com.renrelin.sip.tpm.activity.enums;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * 产品限定类型 all 全部 1 品牌 2 品类 3 子品类 tag 产品标签 sku 产品
 *
 */
public enum MaterialSelectEnum {
    ALL("all", "全部"),
    BRAND("1", "品牌"),
    CATEGORY("2", "品类"),
    SUB_CATEGORY("3", "子品类"),
    TAG("tag", "产品标签"),
    SKU("sku", "产品");

    private String code;
    private String desc;

    MaterialSelectEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns null for an unknown code, unlike the empty-string lookups in the other enums here.
     */
    public static String getDescByCode(String code) {
        for (MaterialSelectEnum materialSelectEnum : MaterialSelectEnum.values()) {
            if (materialSelectEnum.code.equals(code)) {
                return materialSelectEnum.desc;
            }
        }
        return null;
    }

    /**
     * Builds a new mutable list on each call holding 1, 2 and 3, the brand, category and
     * subcategory codes that make up a product series.
     */
    public static List<String> materialSeriesList() {
        return Lists.newArrayList(BRAND.getCode(), CATEGORY.getCode(), SUB_CATEGORY.getCode());
    }
}
