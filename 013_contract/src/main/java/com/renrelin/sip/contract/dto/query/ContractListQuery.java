/*
 * Holds the contract list filter by contract type and status, added to the BaseQueryDTO fields.
 * The businessZoneIdQuerySql field is hidden from the generated docs.
 */
package com.renrelin.sip.contract.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 合同列表查询参数
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "合同列表查询参数")
public class ContractListQuery extends BaseQueryDTO {

    @Schema(title = "字典值:kac_type [年度合同 ka_contract，经销商返利 dt_rebate]")
    private String kacType;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "业务单元查询sql", hidden = true)
    private String businessZoneIdQuerySql;
}
