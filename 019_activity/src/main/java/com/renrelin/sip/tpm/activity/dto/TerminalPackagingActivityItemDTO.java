/*
 * Extends the common activity item input with one nested extension object, and callSuper = true
 * makes Lombok's equals and hashCode include the superclass fields as well.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 终端包装活动费用明细入参
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "\u7ec8\u7aef\u5305\u88c5\u6d3b\u52a8\u8d39\u7528\u660e\u7ec6\u5165\u53c2", description = "\u7ec8\u7aef\u5305\u88c5\u6d3b\u52a8\u8d39\u7528\u660e\u7ec6\u5165\u53c2")
public class TerminalPackagingActivityItemDTO extends CommonActivityItemDTO {

    @Schema(title = "\u7ec8\u7aef\u5305\u88c5\u8d39\u7528\u660e\u7ec6\u6269\u5c55\u4fe1\u606f", description = "\u7ec8\u7aef\u5305\u88c5\u8d39\u7528\u660e\u7ec6\u6269\u5c55\u4fe1\u606f\uff0c\u5bf9\u5e94 activity_item_extend \u8868")
    @Valid
    private TerminalPackagingActivityItemExtendDTO itemExtend;

}
