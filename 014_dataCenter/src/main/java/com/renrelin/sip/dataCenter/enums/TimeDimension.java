/*
 * Orders the time dimensions by an integer level, from year down to week.
 */
package com.renrelin.sip.dataCenter.enums;

/**
 * 时间维度，level: 0年 1半年 2季度 3月 4周
 */
public enum TimeDimension {
    YEAR(0),
    HALF_YEAR(1),
    QUARTER(2),
    MONTH(3),
    WEEK(4);

    private final Integer level;

    TimeDimension(Integer level) {
        this.level = level;
    }

    /**
     * 根据层级查询，未匹配返回null
     */
    public static TimeDimension queryByLevel(Integer level) {
        // Integer.equals is used, so a null level matches nothing; queryByLevel(2) returns
        // QUARTER, and queryByLevel(5) returns null.
        for (TimeDimension item : values()) {
            if (item.level.equals(level)) {
                return item;
            }
        }
        return null;
    }
}
