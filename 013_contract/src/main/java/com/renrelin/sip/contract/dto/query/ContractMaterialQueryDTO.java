package com.renrelin.sip.contract.dto.query;

import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 合同物料查询参数
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "合同物料查询参数")
public class ContractMaterialQueryDTO extends MaterialQueryDTO {
}
