/*
 * Holds one month's share of a fixed-amount contract fee, linked to its parent terms record by
 * lumpsumTermsId.
 */
package com.renrelin.sip.contract.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.math.BigDecimal;

import lombok.Data;

/**
 * @Description: 合同固定金额分月录入dto
 */
@Schema(title = "拆分到月金额信息")
@Data
public class ContractLumpsumTermsExtendDto {

    @Schema(title = "主键id")
    private Long id;

    @Schema(title = "固定金额合同费用信息主键id")
    private Long lumpsumTermsId;


    /**
     * Only checked when validation runs with one of these two groups; validation in the default
     * group leaves a blank value unchecked.
     */
    @Schema(title = "年月")
    @NotBlank(message = "年月不能为空",groups = {RebateLumpsumGroup.class, ContractLumpsumGroup.class})
    private String yearMonth;

    @Schema(title = "金额")
    private BigDecimal amount;


}
