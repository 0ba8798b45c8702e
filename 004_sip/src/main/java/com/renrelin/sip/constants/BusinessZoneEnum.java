/*
 * Fixed set of business zones, where each id is the zone's bit position in a zone bitmap.
 * getNameByBitmap checks each constant in declaration order, keeps those whose bit BitmapUtils
 * reports as set, and joins their names with commas.
 */
package com.renrelin.sip.constants;

import com.renrelin.sip.utils.BitmapUtils;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * 业务域（id 为业务域位图中的位置）
 */
public enum BusinessZoneEnum {

    SHIDAISHUO(1L, "食代说"),
    DAYAOYE(2L, "大药业"),
    BAITENG(3L, "百腾");

    private final Long id;

    private final String name;

    BusinessZoneEnum(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    /**
     * 由业务域位图取业务域名称，多个以逗号分隔，位图为空时返回 null
     *
     * @param bitmap 业务域位图
     * @return 业务域名称
     */
    public static String getNameByBitmap(Long bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Names come out in declaration order. A non-null bitmap with none of these bits set gives
        // an empty string, not null.
        return Arrays.stream(values())
                .filter(item -> BitmapUtils.isSet(bitmap, item.id.intValue()))
                .map(item -> item.name)
                .collect(Collectors.joining(","));
    }
}
