/*
 * Carries one control-mode setting for an expense type. Lombok generates its accessors, and Bean
 * Validation rejects a blank expense type code or control type.
 */
package com.renrelin.sip.tpm.budget.vo;

import com.renrelin.sip.enums.BaseStatus;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.util.List;

import lombok.Data;

/**
 * 管控模式设置VO
 */
@Data
@Schema(title = "管控模式设置VO")
public class BudgetSettingControlTypeVO {
    private Long id;

    @Schema(title = "费用科目类别")
    @NotBlank(message = "费用科目不能为空")
    private String expenseTypeCode;

    @Schema(title = "费用科目名字")
    private String expenseTypeName;

    @Schema(title = "控制类型   费比   绝对值")
    @NotBlank(message = "控制类型不能为空")
    private String controlType;

    @Schema(title = "控制类型名称")
    private String controlTypeName;

    @Schema(title = "配置年份")
    private String settingYear;

    @Schema(title = "状态")
    private BaseStatus status;

    @Schema(title = "BudgetOwner")
    private String budgetOwnerCode;

    @Schema(title = "排序序号")
    private Integer sortId;

    private String parentCode;

    /**
     * Holds settings of this same type, so the objects form a tree. Lombok's generated equals,
     * hashCode and toString also walk into these children.
     */
    @Schema(title = "子级")
    private List<BudgetSettingControlTypeVO> child;
}
