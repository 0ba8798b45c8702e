/*
 * Query object for paging the basic budget control settings, adding a year filter and a parameter
 * code filter to the paging fields inherited from BaseQueryDTO.
 */
package com.renrelin.sip.tpm.budget.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * @Description 基础管控设置分页DTO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@Schema(title = "基础管控设置分页DTO")
public class BudgetSettingControlRulesPageDTO extends BaseQueryDTO {
    @Schema(title = "配置年份")
    private String settingYear;

    @Schema(title = "参数code")
    private String paramCode;
}
