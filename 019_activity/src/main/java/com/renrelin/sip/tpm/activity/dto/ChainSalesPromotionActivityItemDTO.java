/*
 * Cost line input for a chain sales promotion activity that adds a typed extension object to the
 * common item fields.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description 连锁动销活动费用明细
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "连锁动销活动费用明细入参")
public class ChainSalesPromotionActivityItemDTO extends CommonActivityItemDTO {

    @Schema(title = "连锁动销活动费用明细扩展信息", description = "连锁动销活动费用明细扩展信息，对应 activity_item_extend 表")
    @Valid
    private ChainSalesPromotionActivityItemExtendDTO itemExtend;
}
