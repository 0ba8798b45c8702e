/*
 * Mapper for closure activity items. Besides the inherited base operations, it declares lookups by
 * closure id, amount sums by activity item code, a list query, and lookups across several activity
 * item codes. Each @Param name is the key the mapped SQL uses for that argument, so renaming one
 * also means changing the statement.
 */
package com.renrelin.sip.closure.domain.closure.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityItem;
import com.renrelin.sip.closure.dto.query.ActivityClosureItemListQuery;
import com.renrelin.sip.closure.vo.ActivityClosureItemListVO;
import com.renrelin.sip.closure.vo.ActivityClosureItemSumAmountVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 闭环活动项详情表 Mapper 接口
 * </p>
 *
 */
public interface ClosureActivityItemMapper extends MyBaseMapper<ClosureActivityItem> {


    List<ClosureActivityItem> checkActivityClosure(@Param("closureId") Long closureId);

    ActivityClosureItemSumAmountVO selectAmountSum(@Param("activityItemCode") String activityItemCode);

    /**
     * Takes the same argument as selectAmountSum but returns a list of sum rows rather than a
     * single one.
     */
    List<ActivityClosureItemSumAmountVO> selectMonthSplitAmountSum(@Param("activityItemCode") String activityItemCode);

	List<ActivityClosureItemListVO> queryList(@Param("query") ActivityClosureItemListQuery query);

	List<ClosureActivityItem> getExpensePoolClosure(@Param("list") List<String> activityItemCode, @Param("paymentMethods") List<String> paymentMethods);

    List<ClosureActivityItem> mySelectList(@Param("closureId") Long closureId,@Param("sql") String sql);
    List<ClosureActivityItem> selectClosureTsByActivityItemCodes(List<String> collect1);
}
