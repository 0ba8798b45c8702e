package com.renrelin.sip.tpm.activity.dto;

import com.renrelin.sip.tpm.activity.dto.base.BaseActivityCreateDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description 连锁动销活动
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "连锁动销活动新增入参")
public class ChainSalesPromotionActivityDTO extends BaseActivityCreateDTO<ChainSalesPromotionActivityItemDTO> {
}
