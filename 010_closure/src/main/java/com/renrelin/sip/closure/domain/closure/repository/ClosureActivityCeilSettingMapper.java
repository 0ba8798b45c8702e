/*
 * Mapper for activity closure ceiling settings. Beyond the inherited base mapper it declares an
 * update and a save, each taking one setting and returning the int result of its mapped statement.
 */
package com.renrelin.sip.closure.domain.closure.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityCeilSetting;

/**
 * <p>
 * 活动闭环上限设置表 Mapper 接口
 * </p>
 *
 */
public interface ClosureActivityCeilSettingMapper extends MyBaseMapper<ClosureActivityCeilSetting> {
	int updateRule(ClosureActivityCeilSetting ruleSetting);

	int savePo(ClosureActivityCeilSetting ruleSetting);

}
