package com.renrelin.sip.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 带业务空间字段的基础对象
 */
@Data
public class BaseBusinessZonePojo {

    @Schema(title = "业务空间id")
    private Long businessZoneId;

    @Schema(title = "业务空间id列表")
    private List<Long> businessZoneIdList;

    @Schema(title = "业务空间位图")
    private Long businessZoneBitmap;
}
