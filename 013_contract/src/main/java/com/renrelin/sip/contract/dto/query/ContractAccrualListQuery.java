/*
 * Holds the paged filter for the accrual report: a contract type and a Y/N show-SKU switch, added
 * to the fields inherited from BaseQueryDTO. businessZoneIdQuerySql is marked hidden, so the
 * generated API docs leave it out.
 */
package com.renrelin.sip.contract.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 计提报表分页查询参数
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "计提报表分页查询参数")
public class ContractAccrualListQuery extends BaseQueryDTO {

    @Schema(title = "字典值:kac_type [年度合同 ka_contract，经销商返利 dt_rebate]")
    private String kacType;

    @Schema(title = "是否显示sku Y/N")
    private String isShowSku;

    @Schema(title = "业务单元查询sql", hidden = true)
    private String businessZoneIdQuerySql;
}
