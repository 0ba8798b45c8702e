/*
 * Holds one mapping row linking public cost center, brand, company and channel codes to an
 * accounting cost center; Lombok @Data generates the accessors.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * SAP核算成本中心配置VO
 *
 */
@Data
public class DcSapAccountingCostCenterMappingVO {
    @Schema(title = "公共成本中心编码")
    private String publicCostCenterCode;

    /**
     * The Schema title documents this field to API consumers as the brand code, despite its Java
     * name.
     */
    @Schema(title = "品牌编码")
    private String materialSeriesCode;

    @Schema(title = "公司编码")
    private String companyCode;

    @Schema(title = "渠道编码")
    private String channelCode;

    @Schema(title = "核算成本中心编码")
    private String accountingCostCenterCode;

    @Schema(title = "核算成本中心名称")
    private String accountingCostCenterName;
}
