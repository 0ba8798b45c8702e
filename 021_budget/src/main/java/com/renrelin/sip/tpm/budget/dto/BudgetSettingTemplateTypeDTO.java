/*
 * Request body for one template type setting. When validated, year, version and template must be
 * non-blank, and each failure gives its own message.
 */
package com.renrelin.sip.tpm.budget.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 模板类型设置入参(budget_setting_template_type)
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "模板类型设置DTO")
public class BudgetSettingTemplateTypeDTO extends BaseBusinessZonePojo {

    @Schema(title = "开始生效年份")
    @NotBlank(message = "开始生效年份不能为空")
    private String settingYear;

    @Schema(title = "预算版本（AOP/LE）")
    @NotBlank(message = "预算版本不能为空")
    private String versionType;

    @Schema(title = "预算模板")
    @NotBlank(message = "预算模板不能为空")
    private String budgetTemplate;

    /**
     * No constraint applies here, so this may be null or blank.
     */
    @Schema(title = "导入模板类型")
    private String importTemplateType;
}
