package com.renrelin.sip.contract.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 合同条款明细查询参数
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "合同条款明细查询参数")
public class KaContractItemInfoListQueryDTO extends BaseQueryDTO {
}
