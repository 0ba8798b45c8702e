/*
 * Ship-to party query: a list of ship-to codes and a BaseStatus filter, plus the fields inherited
 * from BaseQueryDTO.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseQueryDTO;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 送达方查询DTO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "送达方查询DTO")
public class ShipQueryDTO extends BaseQueryDTO {

    @Schema(title = "送达方代码列表")
    private List<String> shipToCodes;

    @Schema(title = "状态")
    private BaseStatus status;
}
