/*
 * Plain code and name pair with empty and all-field constructors.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 编码-名称
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(title = "编码名称")
public class CodeNameDTO {

    @Schema(title = "编码")
    private String code;

    @Schema(title = "名称")
    private String name;
}
