/*
 * Carries one suggested-retail-price record for a material, with its price type, currency and
 * validity window, as a Lombok data object whose fields are described for OpenAPI through Swagger
 * schema titles.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code also compare the fields inherited from BaseQueryDTO, not only the price
 * fields below.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "产品价格（建议零售价）DTO")
public class DcSapProductPriceDTO extends BaseQueryDTO implements Serializable {

    @Schema(title = "主键id")
    private Long id;

    @Schema(title = "条件记录编号")
    private String conditionRecordNo;

    @Schema(title = "物料编码")
    private String materialCode;

    @Schema(title = "建议零售价")
    private BigDecimal suggestedRetailPrice;

    @Schema(title = "价格类型")
    private String priceTypeCode;

    @Schema(title = "货币")
    private String currencyCode;

    /**
     * Both validity bounds are plain strings, and this class neither parses nor checks them.
     */
    @Schema(title = "生效开始时间")
    private String validDateFrom;

    @Schema(title = "生效结束时间")
    private String validDateTo;

}
