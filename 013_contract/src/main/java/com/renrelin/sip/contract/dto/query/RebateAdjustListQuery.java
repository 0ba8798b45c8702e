/*
 * Filters the rebate adjustment list by adjustment code and status, on top of the fields inherited
 * from BaseQueryDTO.
 */
package com.renrelin.sip.contract.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 返利调整列表查询参数
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "返利调整列表查询参数")
public class RebateAdjustListQuery extends BaseQueryDTO {

    @Schema(title = "调整编码")
    private String adjustCode;

    @Schema(title = "状态")
    private String status;
}
