/*
 * Carries control-mode settings for one setting year and budget owner, plus a non-empty list of
 * expense-type entries that can nest through their child lists. Jakarta validation rejects a blank
 * year, owner, expense type or control type. Lombok generates the accessors, and equality also
 * compares the fields inherited from the base class.
 */
package com.renrelin.sip.tpm.budget.dto;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@Schema(title = "管控模式设置")
@EqualsAndHashCode(callSuper = true)
public class BudgetSettingControlTypeDTO extends BaseBusinessZonePojo {

    @Schema(title = "配置年份")
    @NotBlank(message = "配置年份不能为空")
    private String settingYear;

    @Schema(title = "BudgetOwner")
    @NotBlank(message = "BudgetOwner不能为空")
    private String budgetOwnerCode;

    /**
     * NotEmpty rejects a null or empty list, and Valid here makes the constraints inside
     * Business checked as well.
     */
    @Schema(title = "list")
    @Valid
    @NotEmpty(message = "list不能为空")
    private List<Business> list;



    /**
     * Each entry pairs an expense type with a control type, and only those two fields are
     * required, so the rest may stay null.
     */
    @Data
    public static class Business {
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

        @Schema(title = "状态")
        private BaseStatus status;

        @Schema(title = "排序序号")
        private Integer sortId;

        /**
         * Holding Business inside itself lets the entries form a tree of any depth.
         */
        @Schema(title = "子级")
        private List<Business> child;
    }
}
