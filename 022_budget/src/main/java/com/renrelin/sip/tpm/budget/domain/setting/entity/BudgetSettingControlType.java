/*
 * Maps a row of budget_setting_control_type. Each row pairs an expense type code and name with a
 * control type, scoped by setting year and budget owner, and carries a sort order and a status.
 */
package com.renrelin.sip.tpm.budget.domain.setting.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.enums.BaseStatus;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
@TableName("budget_setting_control_type")
public class BudgetSettingControlType extends BaseEntity {

    private String settingYear;
    private String budgetOwnerCode;
    private Integer sortId;
    @Schema(title = "费用科目类别")
    private String expenseTypeCode;

    @Schema(title = "费用科目名字")
    private String expenseTypeName;

    /**
     * Plain text, not an enum, unlike status below.
     */
    private String controlType;

    private BaseStatus status;
}
