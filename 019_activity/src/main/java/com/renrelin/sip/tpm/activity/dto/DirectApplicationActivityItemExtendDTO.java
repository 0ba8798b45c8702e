package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 直接申请活动费用明细扩展入参
 */

@Schema(title = "直接申请活动费用明细扩展入参", description = "直接申请活动费用明细扩展入参")
@Data
@EqualsAndHashCode(callSuper = true)
public class DirectApplicationActivityItemExtendDTO extends CommonActivityItemExtendDTO {

}
