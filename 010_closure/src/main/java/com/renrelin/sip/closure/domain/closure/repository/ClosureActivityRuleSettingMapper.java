/*
 * Mapper for the rules under which activities produce closures. It has a single-row update and
 * save, plus a batch save whose list is bound under the key ruleSettingList.
 */
package com.renrelin.sip.closure.domain.closure.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityRuleSetting;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 活动产生闭环规则设置表 Mapper 接口
 * </p>
 *
 */
public interface ClosureActivityRuleSettingMapper extends MyBaseMapper<ClosureActivityRuleSetting> {

	int updateRule(ClosureActivityRuleSetting ruleSetting);

	int saveRule(ClosureActivityRuleSetting ruleSetting);

    int ruleSettingSave(@Param("ruleSettingList") List<ClosureActivityRuleSetting> ruleSettingList);
}
