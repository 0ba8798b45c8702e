/*
 * Holds the public cost center, brand, company and channel codes that are passed as query criteria
 * for accounting cost center lookups.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class DcSapAccountingCostCenterQueryDTO {
    @Schema(title="公共成本中心编码")
    private String publicCostCenterCode;

    @Schema(title="品牌编码")
    private String materialSeriesCode;

    @Schema(title="公司编码")
    private String companyCode;

    @Schema(title="渠道编码")
    private String channelCode;
}
