/*
 * Maps a row of budget_setting_control_rules: a parameter, identified by code and name, whose
 * value is stored as text for one setting year.
 */
package com.renrelin.sip.tpm.budget.domain.setting.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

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
@TableName("budget_setting_control_rules")
public class BudgetSettingControlRules extends BaseEntity {

    private String paramCode;

    private String paramName;

    private String value;

    /**
     * The year is kept as a string, not a number.
     */
    private String settingYear;
}
