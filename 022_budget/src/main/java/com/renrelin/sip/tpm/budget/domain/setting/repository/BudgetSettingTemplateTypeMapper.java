/*
 * Mapper for template-type rows that adds nothing to the inherited generic methods.
 */
package com.renrelin.sip.tpm.budget.domain.setting.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingTemplateType;

public interface BudgetSettingTemplateTypeMapper extends MyBaseMapper<BudgetSettingTemplateType> {
}
