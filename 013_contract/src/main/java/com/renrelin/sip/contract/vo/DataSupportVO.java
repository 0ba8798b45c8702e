/*
 * Holds one code and name pair for drop-down data; the all-arguments constructor takes code, then
 * name.
 */
package com.renrelin.sip.contract.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 下拉数据
 */
@Data
@AllArgsConstructor
public class DataSupportVO {

    @Schema(title = "编码")
    private String code;

    @Schema(title = "名称")
    private String name;
}
