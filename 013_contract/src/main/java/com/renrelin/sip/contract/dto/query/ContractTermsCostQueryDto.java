/*
 * Carries the single contract terms id whose costs are to be exported.
 */
package com.renrelin.sip.contract.dto.query;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 合同条款费用导出参数
 */
@Data
@Schema(title = "合同条款费用导出参数")
public class ContractTermsCostQueryDto {

    @Schema(title = "合同条款id")
    private Long contractTermsId;
}
