/*
 * Four store attribute kinds, each pairing a lower-case code with a display message. There is no
 * lookup by code, so callers read both values from a known constant.
 */
package com.renrelin.sip.tpm.activity.enums;

public enum StoreAttributesEnum {

    /**
     * 属性
     */
    RETAIL_ATTRIBUTES("retail_attributes", "门店零售属性"),
    STORE_CITY_LEVEL("store_city_level", "门店城市数据源"),
    STORE_AREA_LEVEL("store_area_level", "门店面积数据源"),
    STORE_LOCATION_ATTRIBUTE("store_location_attribute", "门店位置属性"),
    ;

    private String code;
    private String message;

    StoreAttributesEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
