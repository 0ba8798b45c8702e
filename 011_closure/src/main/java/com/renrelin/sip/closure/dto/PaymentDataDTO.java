/*
 * Code and name pair for a write-off document entry, which can be built empty or with code then
 * name.
 */
package com.renrelin.sip.closure.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PaymentDataDTO {

    @Schema(title = "核销资料编码")
    private String code;

    @Schema(title = "核销资料名称")
    private String name;
}
