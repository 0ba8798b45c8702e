package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 陈列活动费用明细扩展入参
 */

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "陈列活动费用明细扩展入参")
public class DisplayActivityItemExtendDTO extends CommonActivityItemExtendDTO {

}
