/*
 * Describes a warehouse by code, name and status, reusing ship-to field names; status is plain
 * text, not an enum.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "仓库VO")
public class StockVO {

    @Schema(title = "仓库Code")
    private String shipToCode;

    @Schema(title = "仓库名称")
    private String shipToName;

    @Schema(title = "仓库状态")
    private String status;
}
