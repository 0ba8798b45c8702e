/*
 * Describes which product scope a rule covers. Each range has a code, a display name and a list of
 * label texts. The four static lookups convert between these by scanning the constants in
 * declaration order, and they return null when nothing matches.
 */
package com.renrelin.sip.contract.enums;

import cn.hutool.core.collection.ListUtil;

import java.util.List;

public enum MaterialRangeTypeEnum {

    ALL("all", "全部", ListUtil.of("全部")),

    BRAND("1", "品牌", ListUtil.of("品牌")),

    CATEGORY("2", "品类", ListUtil.of("品类")),

    CATEGORY_CHILD("3", "子品类", ListUtil.of("子品类")),

    TAG("tag", "产品标签", ListUtil.of("个人标签", "公司标签")),

    SKU("sku", "SKU", ListUtil.of("SKU")),

    ;

    private String code;
    private String name;
    /**
     * Several labels may map to one range, as with TAG holding both 个人标签 and 公司标签.
     */
    private List<String> msg;

    MaterialRangeTypeEnum(String code, String name, List<String> msg) {
        this.code = code;
        this.name = name;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<String> getMsg() {
        return msg;
    }

    public static String getNameByCode(String code) {
        for (MaterialRangeTypeEnum materialRangeTypeEnum : MaterialRangeTypeEnum.values()) {
            if (materialRangeTypeEnum.getCode().equals(code)) {
                return materialRangeTypeEnum.getName();
            }
        }
        return null;
    }

    /**
     * Matches on the display name, so "品牌" yields "1" and "SKU" yields "sku".
     */
    public static String getCodeByName(String name) {
        for (MaterialRangeTypeEnum materialRangeTypeEnum : MaterialRangeTypeEnum.values()) {
            if (materialRangeTypeEnum.getName().equals(name)) {
                return materialRangeTypeEnum.getCode();
            }
        }
        return null;
    }

    /**
     * Returns the list object held by the constant itself, not a copy.
     */
    public static List<String> getMsgByCode(String code) {
        for (MaterialRangeTypeEnum materialRangeTypeEnum : MaterialRangeTypeEnum.values()) {
            if (materialRangeTypeEnum.getCode().equals(code)) {
                return materialRangeTypeEnum.getMsg();
            }
        }
        return null;
    }

    /**
     * Checks list membership, so both "个人标签" and "公司标签" resolve to "tag". The first constant whose
     * list contains the text wins.
     */
    public static String getCodeByMsg(String msg) {
        for (MaterialRangeTypeEnum materialRangeTypeEnum : MaterialRangeTypeEnum.values()) {
            if (materialRangeTypeEnum.getMsg().contains(msg)) {
                return materialRangeTypeEnum.getCode();
            }
        }
        return null;
    }
}
