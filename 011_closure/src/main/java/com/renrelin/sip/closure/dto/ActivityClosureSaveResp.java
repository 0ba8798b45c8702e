/*
 * Result of a save, returning the closure's id and code to the caller; Lombok provides accessors,
 * both constructors and a builder.
 */
package com.renrelin.sip.closure.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class ActivityClosureSaveResp {
    @Schema(title = "结案id")
    private Long id;
    @Schema(title = "结案单号")
    private String closureCode;
}
