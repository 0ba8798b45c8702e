/*
 * Split kinds for an activity closure, each with a code equal to its constant's name and used as
 * ActivityClosureSplitSaveDTO.splitType.
 */
package com.renrelin.sip.closure.enums;

/**
 * 活动结案拆分类型
 */
public enum ActivityClosureSplitTypeEnum {
    /** 按月拆分 */
    MONTH("MONTH"),
    /** 按产品拆分 */
    MATERIAL("MATERIAL");

    private final String type;

    ActivityClosureSplitTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
