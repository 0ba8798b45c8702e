/*
 * Groups a fixed-amount contract's main info with its fee terms for validation. Both checks apply
 * only when validating under RebateLumpsumGroup or ContractLumpsumGroup, and @Valid then cascades
 * into the main info and each term.
 */
package com.renrelin.sip.contract.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Data;

@Data
@Schema(title = "固定合同Dto")
public class ContractLumpsumDto {

    @Schema(title = "固定合同主信息")
    @Valid
    @NotNull(message = "固定费用主信息不能为空",groups ={RebateLumpsumGroup.class,ContractLumpsumGroup.class})
    private ContractLumpsumInfoDto contractLumpsumInfo;

    @Schema(title = "固定金额合同费用信息")
    @NotEmpty(message = "固定费用信息不能为空",groups ={RebateLumpsumGroup.class,ContractLumpsumGroup.class})
    @Valid
    private List<ContractLumpsumTermsDto> contractLumpsumTerms;
}
