/*
 * Carries a single rule flag, containFreeGoods, as a Y/N dictionary value; with NON_NULL, Jackson
 * leaves it out of JSON when it is null.
 */
package com.renrelin.sip.contract.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ContractSalesReachRulesDto {
    @Schema(title = " 包含free goods 字典值Y/N  字典值：  is_or_not")
    private String containFreeGoods;


}
