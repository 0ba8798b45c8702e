/*
 * Plain value object carrying one sold-to party's applied amount for a given year-month of a
 * contract or rebate term, with no table mapping.
 */
package com.renrelin.sip.contract.domain.contract.entity;

import com.renrelin.sip.contract.dto.ContractLumpsumTermsDto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.beans.BeanUtils;

@Data
@NoArgsConstructor
public class ContractLumpsumTermsAmount {

    @Schema(title = "返利/合同code")
    private String businessCode;

    @Schema(title = "合同或返利条款编码")
    private String termsCode;

    @Schema(title = "售达方")
    private String soldToCode;

    @Schema(title = "费用年月")
    private Integer yearMonth;

    @Schema(title = "申请金额")
    private BigDecimal applyAmount;

    /**
     * Only same-named, type-compatible DTO properties are copied, so yearMonth stays null unless
     * the DTO offers an Integer-compatible one.
     */
    public ContractLumpsumTermsAmount(ContractLumpsumTermsDto contractLumpsumTerm){
        BeanUtils.copyProperties(contractLumpsumTerm,this);
    }

}
