/*
 * Code and name pair for dropdown options; Lombok provides an empty constructor and a two-argument
 * one in field order.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 下拉数据：编码-名称
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(title = "下拉数据")
public class DataSupportVO {

    @Schema(title = "编码")
    private String code;

    @Schema(title = "名称")
    private String name;
}
