/*
 * Mapper for the cost split rows of closure activity items. It adds a financial-month update by
 * business id and lookups by item code and split type, by closure ids, and by several item codes.
 */
package com.renrelin.sip.closure.domain.closure.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivitySplit;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 闭环活动项费用拆分表 Mapper 接口
 * </p>
 *
 */
public interface ClosureActivitySplitMapper extends MyBaseMapper<ClosureActivitySplit> {

	void updateFinancialMonth(@Param("businessId") Long businessId, @Param("financialMonth") Integer financialMonth);

	List<ClosureActivitySplit> selectByActivityItemCodeAndSplitType(@Param("activityItemCode") String activityItemCode, @Param("splitType") String splitType);

	List<ClosureActivitySplit> selectListByColsureId(List<Long> closureIds);

	List<ClosureActivitySplit> selectClosureListByActivityItemCodes(@Param("list") List<String> activityItemCodes);
}
