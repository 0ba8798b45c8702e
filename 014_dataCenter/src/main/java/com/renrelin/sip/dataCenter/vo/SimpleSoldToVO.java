/*
 * Minimal sold-to party view carrying only its code and its type.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 售达方简要VO
 */
@Data
@Schema(title = "售达方简要VO")
public class SimpleSoldToVO {

    @Schema(title = "售达方代码")
    private String code;

    @Schema(title = "售达方类型")
    private String type;
}
