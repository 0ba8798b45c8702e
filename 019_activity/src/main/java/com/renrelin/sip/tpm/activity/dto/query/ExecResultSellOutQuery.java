/*
 * Holds shipment-volume query criteria by fiscal month range, distributor, headquarters and store,
 * with Lombok-generated accessors and equality that includes BaseQueryDTO state.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Schema(title = "出货量查询")
@EqualsAndHashCode(callSuper = true)
@Data
public class ExecResultSellOutQuery extends BaseQueryDTO {

    /**
     * The fiscal month bounds are Integers rather than dates, and this class does not define how a
     * month is encoded in them.
     */
    @Schema(title = "财月开始")
    private Integer startDate;

    @Schema(title = "财月结束")
    private Integer endDate;

    @Schema(title = "经销商")
    private String dtCode;

    @Schema(title = "全国总部编码")
    private String nationwideHqCode;

    @Schema(title = "城市总部编码")
    private String cityHqCode;

    @Schema(title = "门店编码")
    private String storeCode;
}
