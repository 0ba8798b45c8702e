/*
 * Holds two Y/N flags for a rebate calculation: whether free goods are included and whether
 * overdue payments are excluded. Null flags are omitted from the JSON.
 */
package com.renrelin.sip.contract.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@AllArgsConstructor
@NoArgsConstructor
public class ContractRabateCalcRulesDto {

    @Schema(title = "包含free goods 字典值Y/N")
    private String containFreeGoods;

    @Schema(title = "剔除超期货款 字典值Y/N  Y 表示剔除")
    private String excludeOoTimePayment;

}
