/*
 * Holds the filters for a paged price lookup, material code and price type, on top of the fields
 * inherited from BaseQueryDTO.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "产品价格（建议零售价）分页查询DTO")
public class DcSapProductPriceQueryDTO extends BaseQueryDTO implements Serializable {

    @Schema(title = "产品代码")
    private String materialCode;

    @Schema(title = "价格类型")
    private String priceTypeCode;

}
