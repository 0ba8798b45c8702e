/*
 * Product range entry with a code and a name, built empty and filled through setters.
 */
package com.renrelin.sip.closure.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 产品范围项：编码-名称
 */
@Data
public class MaterialListVO {

    @Schema(title = "编码")
    private String code;

    @Schema(title = "名称")
    private String name;
}
