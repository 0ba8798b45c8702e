/*
 * Pairs each of the two material dimensions with a stored type string and a display name.
 */
package com.renrelin.sip.dataCenter.enums;

/**
 * 物料维度
 */
public enum MaterialDimensionEnum {
    MATERIAL("material", "产品"),
    MATERIAL_SERIES("material_series", "产品系列");

    private final String type;
    private final String name;

    MaterialDimensionEnum(String type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * 根据类型查询，未匹配返回null
     */
    public static MaterialDimensionEnum queryByType(String type) {
        // Scans both constants in turn; type matching is case-sensitive and a null argument
        // matches nothing. For example, queryByType("material_series") gives MATERIAL_SERIES,
        // while "MATERIAL" or null gives null.
        for (MaterialDimensionEnum item : values()) {
            if (item.type.equals(type)) {
                return item;
            }
        }
        return null;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
