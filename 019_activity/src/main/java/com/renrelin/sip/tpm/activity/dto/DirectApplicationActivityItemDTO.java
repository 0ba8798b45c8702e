/*
 * Cost line input for a direct-application activity: the shared line fields plus a nested
 * extension, with equals and hashCode also covering inherited fields.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 直接申请活动费用明细入参
 *
 */

@Schema(title = "直接申请活动费用明细入参", description = "直接申请活动费用明细入参")
@Data
@EqualsAndHashCode(callSuper = true)
public class DirectApplicationActivityItemDTO extends CommonActivityItemDTO {

    @Schema(title = "直接申请活动费用明细扩展信息", description = "直接申请活动费用明细扩展信息，对应 activity_item_extend 表")
    @Valid
    private DirectApplicationActivityItemExtendDTO itemExtend;

}
