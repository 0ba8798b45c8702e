/*
 * Minimal store view carrying only its code and its supply type.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 门店简要VO
 */
@Data
@Schema(title = "门店简要VO")
public class SimpleStoreVO {

    @Schema(title = "门店编码")
    private String code;

    @Schema(title = "供货类型")
    private String supplyType;
}
