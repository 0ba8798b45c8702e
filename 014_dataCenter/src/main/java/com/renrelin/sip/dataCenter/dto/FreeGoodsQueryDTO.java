/*
 * Carries filter criteria for a free goods query: material code and local name, a list of material
 * types and a price date.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * callSuper makes equals and hashCode also compare the fields inherited from BaseQueryDTO.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@Data
public class FreeGoodsQueryDTO extends BaseQueryDTO {

    @Schema(title = "物料编码")
    private String materialCode;

    @Schema(title = "物料编码")
    private String materialLocalName;

    @Schema(title = "物料类型")
    private List<String> materialTypeList;

    @Schema(title = "价格时间")
    private LocalDate costDate;

    private String param;

}
