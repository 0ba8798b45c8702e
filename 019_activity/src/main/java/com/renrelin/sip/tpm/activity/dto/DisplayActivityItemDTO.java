/*
 * Cost line input for a display activity, adding an extension object and a list of display stores
 * to the shared line fields.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 陈列活动费用明细入参
 */

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "陈列活动费用明细入参")
public class DisplayActivityItemDTO extends CommonActivityItemDTO {

    /**
     * Validated in cascade when present; null skips it.
     */
    @Schema(title = "陈列活动费用明细扩展信息", description = "陈列活动费用明细扩展信息，对应 activity_item_extend 表")
    @Valid
    private DisplayActivityItemExtendDTO itemExtend;

    @Schema(title = "陈列门店明细", description = "陈列门店明细，对应 activity_item_display_store 表")
    @Valid
    private List<DisplayActivityStoreDTO> displayStoreList;

}
