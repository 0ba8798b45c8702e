/*
 * Links one expense-using department code to a cost center, with its name, company and group code.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
* 功能描述 ： 成本中心-费用使用部门编码映射
*/
@Data
public class DcSapCostCenterMappingVO {
    /**
     * Schema titles only label fields in generated API documentation.
     */
    @Schema(title = "费用使用部门编码")
    private String hierarchyCode;

    @Schema(title = "成本中心编码")
    private String costCenterCode;

    @Schema(title = "成本中心名称")
    private String costCenterName;

    @Schema(title = "公司编码")
    private String  companyCode;

    @Schema(title = "成本中心分组编码")
    private String  costCenterGroupCode;
}
