/*
 * Each constant carries the lower-case dictionary code for one store attribute, read through
 * getDictCode.
 */
package com.renrelin.sip.dataCenter.enums;

/**
 * 门店属性字典编码
 */
public enum StoreDictCode {
    STORE_CITY_LEVEL("store_city_level"),
    STORE_AREA_LEVEL("store_area_level"),
    RETAIL_ATTRIBUTES("retail_attributes");

    private final String dictCode;

    StoreDictCode(String dictCode) {
        this.dictCode = dictCode;
    }

    public String getDictCode() {
        return dictCode;
    }
}
