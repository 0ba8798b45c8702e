package com.renrelin.sip.tpm.activity.dto;

import com.renrelin.sip.tpm.activity.dto.base.BaseActivityCreateDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 动销活动新增入参 DTO
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "动销活动新增入参")
public class SalesPromotionActivityDTO extends BaseActivityCreateDTO<SalesPromotionActivityItemDTO> {
}
