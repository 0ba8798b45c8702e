package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 动销活动费用明细扩展
 * 动销活动费用明细扩展信息，对应 activity_item_extend 表
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "动销活动费用明细扩展入参")
public class SalesPromotionActivityItemExtendDTO extends CommonActivityItemExtendDTO {
}
