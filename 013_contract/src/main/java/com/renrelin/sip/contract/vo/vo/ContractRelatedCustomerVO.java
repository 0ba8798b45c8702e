/*
 * Carries a contract's code, its type and its terms code together with the list of sold-to parties
 * linked to that contract detail; Lombok generates the accessors.
 */
package com.renrelin.sip.contract.vo.vo;

import com.renrelin.sip.contract.dto.ContractSoldToListDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
@Schema(title = "查询合同明细关联客户VO")
public class ContractRelatedCustomerVO {
	@Schema(title = "合同编码")
	private String kacCode;
	@Schema(title = "")
	private String kacType;
	@Schema(title = "合同条款编码")
	private String termsCode;
	@Schema(title = "售达方")
	private List<ContractSoldToListDTO> soldToList;
}
