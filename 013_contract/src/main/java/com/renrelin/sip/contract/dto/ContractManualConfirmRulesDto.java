/*
 * Carries one manual-confirmation rule for a customer: an indicator checked against a standard
 * value with a judging symbol, a condition-combination mode and a list of threshold levels. Lombok
 * generates the accessors, equals/hashCode and both constructors, and Jackson leaves null fields
 * out of the JSON.
 */
package com.renrelin.sip.contract.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ContractManualConfirmRulesDto {

    @Schema(title = "客户编码")
    private String soldToCode;

    @Schema(title = "客户名称")
    private String soldToName;

    /**
     * Holds a dictionary code; the readable label travels separately in indicatorName.
     */
    @Schema(title = "指标 需创建字典  字典值 : contract_indicator_type")
    private String indicator;

    @Schema(title = "指标名称")
    private String indicatorName;

    @Schema(title = "指标类型")
    private String rebateIndicatorsType;

    @Schema(title = "指标 判断符号  字典值 : contract_symbol")
    private String judgingSymbol;

    @Schema(title = "指标 判断值 ")
    private String judgingStandard;

    @Schema(title = "指标 条件组合 字典值 : contract_conditional_combo")
    private String conditionalCombo;

    @Schema(title = "坎级详情   上限，下限，点数/比例/金额")
    private List<RebateThresholdLevelSettingDto> thresholdLevelSettings;

    @Schema(title = "备注 ")
    private String remark;

}
