package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 动销活动，在通用的基础上增加的字段
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "动销活动费用明细入参")
public class SalesPromotionActivityItemDTO extends CommonActivityItemDTO {

    /**
     * 动销活动费用明细扩展信息
     * 动销专用
     * 动销活动费用明细扩展信息，对应 activity_item_extend 表
     */
    @Valid
    @Schema(title = "动销活动费用明细扩展信息", description = "动销活动费用明细扩展信息，对应 activity_item_extend 表")
    private SalesPromotionActivityItemExtendDTO itemExtend;

    /**
     * 食代说门店导入列表
     */
    @Valid
    @Schema(title = "食代说门店导入列表", description = "食代说门店导入列表，选填")
    private List<SalesPromotionStoreImportDTO> storeImportList;
}
