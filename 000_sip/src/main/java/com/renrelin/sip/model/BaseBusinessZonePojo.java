/*
 * Base for objects scoped to business zones, where bit n of the bitmap stands for zone n; the
 * bitmap is used only when neither the explicit id nor the id list is set.
 */
package com.renrelin.sip.model;

import com.alibaba.excel.annotation.ExcelIgnore;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.BitSet;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * 带业务空间字段的基础对象
 */
@Data
public class BaseBusinessZonePojo {

    @Schema(title = "业务空间id")
    private Long businessZoneId;

    /** Not an Excel column: a list has no cell converter (it follows the bitmap when not set). */
    @Schema(title = "业务空间id列表")
    @ExcelIgnore
    private List<Long> businessZoneIdList;

    @Schema(title = "业务空间位图")
    private Long businessZoneBitmap;

    /**
     * 未设置时取业务空间位图的第一个（最低位）业务空间，同 BaseEntity。
     */
    public Long getBusinessZoneId() {
        // The explicit id wins; otherwise the lowest set bit becomes the id, e.g. bitmap 12 (bits
        // 2 and 3) gives 2, while a null or zero bitmap yields null.
        return businessZoneId != null || businessZoneBitmap == null || businessZoneBitmap == 0 ? businessZoneId : Long.valueOf(Long.numberOfTrailingZeros(businessZoneBitmap));
    }

    /**
     * 未设置时取业务空间位图的各个业务空间（由低到高），同 BaseEntity。
     */
    public List<Long> getBusinessZoneIdList() {
        // Bitmap 12 expands to [2, 3] in ascending order; a zero bitmap gives an empty list and a
        // null bitmap gives null.
        return businessZoneIdList != null || businessZoneBitmap == null ? businessZoneIdList
                : BitSet.valueOf(new long[]{businessZoneBitmap}).stream().mapToObj(Long::valueOf).collect(Collectors.toList());
    }
}
