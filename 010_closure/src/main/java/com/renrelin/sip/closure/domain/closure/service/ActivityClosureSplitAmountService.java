/*
 * Declares one lookup that returns the SKU split rows of an activity item, with the same signature
 * as ActivityClosureService.getSkuSplitListByActivityItemCode.
 */
package com.renrelin.sip.closure.domain.closure.service;

import com.renrelin.sip.closure.dto.query.ActivityClosureSkuSplitQuery;
import com.renrelin.sip.closure.vo.ActivityClosureSplitApplyVO;

import java.util.List;

/**
 * <p>
 * 闭环活动项费用拆分表 服务类
 * </p>
 *
 */
public interface ActivityClosureSplitAmountService {

	List<ActivityClosureSplitApplyVO> getSkuSplitListByActivityItemCode(ActivityClosureSkuSplitQuery query);

}
