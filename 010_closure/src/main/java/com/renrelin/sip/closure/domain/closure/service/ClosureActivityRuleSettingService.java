/*
 * Service for the rules under which activities produce closures. It lists all rules or one page,
 * saves them singly or in a batch, deletes by id, and answers questions about the rules for given
 * activity item codes.
 */
package com.renrelin.sip.closure.domain.closure.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityRuleSetting;
import com.renrelin.sip.closure.dto.query.ClosureActivityRuleSettingPageQuery;
import com.renrelin.sip.closure.vo.ClosureActivityRuleSettingVO;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 活动产生闭环规则设置表 服务类
 * </p>
 *
 */
public interface ClosureActivityRuleSettingService {

	List<ClosureActivityRuleSettingVO> ruleList();

	IPage<ClosureActivityRuleSettingVO> queryPage(ClosureActivityRuleSettingPageQuery query);

	ClosureActivityRuleSetting saveRule(ClosureActivityRuleSetting ruleSetting);

	Boolean delete(Long id);

    Boolean ruleSettingSave(List<ClosureActivityRuleSetting> ruleSettingList);

	/**
	 * Returns a Boolean flag per String key for the given activity item codes.
	 */
	Map<String, Boolean> getDisposableClosure(List<String> activityItemCodes);

	/**
	 * Maps String keys to rule view objects for the given activity item codes.
	 */
	Map<String, ClosureActivityRuleSettingVO> queryClosureRuleSettingByExpenseAndChannelCodes(List<String> activityItemCodes);

    /**
     * Has the same input and result shape as queryClosureRuleSettingByExpenseAndChannelCodes.
     */
    Map<String, ClosureActivityRuleSettingVO> queryClosureRuleSettingByExpenseAndChannelAndBuCodes(List<String> collect);
}
