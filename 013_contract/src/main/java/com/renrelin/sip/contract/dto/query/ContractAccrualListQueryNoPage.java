/*
 * Holds the accrual report filters of ContractAccrualListQuery, but it does not extend
 * BaseQueryDTO and so inherits no fields. It also adds an explicit list of business zone ids and a
 * hidden query-SQL field.
 */
package com.renrelin.sip.contract.dto.query;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 计提报表查询参数（不分页）
 */
@Data
@Schema(title = "计提报表查询参数（不分页）")
public class ContractAccrualListQueryNoPage {

    @Schema(title = "字典值:kac_type [年度合同 ka_contract，经销商返利 dt_rebate]")
    private String kacType;

    @Schema(title = "是否显示sku Y/N")
    private String isShowSku;

    @Schema(title = "业务空间id列表")
    private List<Long> businessZoneIdList;

    @Schema(title = "业务单元查询sql", hidden = true)
    private String businessZoneIdQuerySql;
}
