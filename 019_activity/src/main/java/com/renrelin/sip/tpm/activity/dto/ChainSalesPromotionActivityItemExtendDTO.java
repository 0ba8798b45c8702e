package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description 连锁动销活动费用明细扩展信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "连锁动销活动费用明细扩展入参")
public class ChainSalesPromotionActivityItemExtendDTO extends CommonActivityItemExtendDTO {
}
