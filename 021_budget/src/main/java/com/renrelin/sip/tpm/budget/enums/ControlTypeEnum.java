/*
 * Lists the budget control types, fixed amount or expense ratio, each with a key, a display value
 * and a default flag. getDefaultKey returns the key of the first constant flagged as default.
 * getValueByKey maps a key to its display value through getByCode, and getEnums builds one
 * key/value map per constant in declaration order.
 */
package com.renrelin.sip.tpm.budget.enums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 管控类型
 */
public enum  ControlTypeEnum {
    FIX("FIX", "固定金额", true),
    PERCENTAGE("PERCENTAGE", "费比", false);

    private final String key;
    private final String value;
    private final Boolean isDefault;

    ControlTypeEnum(String key, String value, Boolean isDefault) {
        this.key = key;
        this.value = value;
        this.isDefault = isDefault;
    }

    public static String getDefaultKey() {
        for (ControlTypeEnum enumList : ControlTypeEnum.values()) {
            // Only FIX is flagged, so this returns FIX. equals(true) autoboxes the literal and
            // would throw a NullPointerException if a flag were null.
            if (enumList.getDefault().equals(true)) {
                return enumList.getKey();
            }
        }
        return null;
    }

    /**
     * The early null check saves a scan, though getByCode alone would also return null for a null
     * key, since equals(null) is false.
     */
    public static String getValueByKey(String key) {
        if (key == null) {
            return null;
        }
        ControlTypeEnum enumList = getByCode(key);
        if (enumList == null) {
            return null;
        }
        return enumList.getValue();
    }

    public static ControlTypeEnum getByCode(String key) {
        for (ControlTypeEnum enumList : ControlTypeEnum.values()) {
            if (enumList.getKey().equals(key)) {
                return enumList;
            }
        }
        return null;

    }

    /**
     * Builds a new list on each call, where each map has exactly two entries; for example, FIX
     * gives key FIX and value 固定金额.
     */
    public static List<Map<String, Object>> getEnums() {
        List<Map<String, Object>> data = new ArrayList<>();
        ControlTypeEnum[] enumValues = ControlTypeEnum.values();
        for (ControlTypeEnum enterpriseStage : enumValues) {
            Map<String, Object> map = new HashMap<>();
            map.put("value", enterpriseStage.getValue());
            map.put("key", enterpriseStage.getKey());
            data.add(map);
        }
        return data;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public Boolean getDefault() {
        return isDefault;
    }
}
