/*
 * Reuses every field of ContractClosureInfoDto as a query-result row, adding no fields.
 */
package com.renrelin.sip.closure.vo;

import com.renrelin.sip.closure.dto.ContractClosureInfoDto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "结案申请面查询明细行")
public class ContractClosureInfoVO extends ContractClosureInfoDto {

}
