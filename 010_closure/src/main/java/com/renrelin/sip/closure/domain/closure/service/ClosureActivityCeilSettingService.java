/*
 * Service for closure ceiling settings. It lists them by expense code, channel code and year, or
 * by a query DTO; it saves one setting and returns it, and deletes by id with a Boolean result.
 */
package com.renrelin.sip.closure.domain.closure.service;

import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityCeilSetting;
import com.renrelin.sip.closure.dto.query.ClosureActivityCeilSettingQuery;
import com.renrelin.sip.closure.vo.ClosureActivityCeilSettingVO;

import java.util.List;

public interface ClosureActivityCeilSettingService {

	List<ClosureActivityCeilSettingVO> ceilList(String expenseCode,String channelCode,Integer year);

	ClosureActivityCeilSetting saveCeil(ClosureActivityCeilSetting ruleSetting);

	Boolean delete(Long id);

	List<ClosureActivityCeilSettingVO> queryList(ClosureActivityCeilSettingQuery query);

}
