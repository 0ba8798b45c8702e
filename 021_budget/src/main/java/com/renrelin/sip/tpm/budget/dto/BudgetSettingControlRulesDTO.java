/*
 * Holds one basic control parameter as a code, name and string value for a setting year, with
 * Lombok-generated accessors, equality and toString.
 */
package com.renrelin.sip.tpm.budget.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "基础管控设置DTO")
public class BudgetSettingControlRulesDTO {

    @Schema(title = "参数code")
    private String paramCode;

    @Schema(title = "参数名")
    private String paramName;

    @Schema(title = "参数值")
    private String value;

    @Schema(title = "配置年份")
    private String settingYear;

}
