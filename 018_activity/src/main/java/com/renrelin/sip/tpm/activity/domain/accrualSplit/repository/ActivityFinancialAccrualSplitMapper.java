/*
 * Declares the MyBatis operations for monthly accrual rows and their split rows, whose SQL is
 * bound by method name outside this interface. The inherited base-mapper CRUD is typed to
 * ActivityFinancialAccrual, so split rows are written and read only through the methods that name
 * ActivityFinancialAccrualSplit. Most lookups come in pairs, one for accruals and one for splits,
 * keyed by the same activity item codes and expense year-months, so callers can fetch matching
 * sets together.
 */
package com.renrelin.sip.tpm.activity.domain.accrualSplit.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialAccrual;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialAccrualSplit;
import com.renrelin.sip.tpm.activity.dto.ActivityFinancialAccrualSplitListDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialAccrualListVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityItemMonthSplitVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ActivityFinancialAccrualSplitMapper extends MyBaseMapper<ActivityFinancialAccrual> {
    /**
     * Returns the row count reported by the mapped batch insert.
     */
    int insertBatch(List<ActivityFinancialAccrual> list);

    int insertBatchSplitList(List<ActivityFinancialAccrualSplit> splitList);

    /**
     * The page object comes first so MyBatis-Plus pagination can apply its limit and total count;
     * the filter fields are reached in SQL under the prefix param.
     */
    IPage<ActivityFinancialAccrualListVO> selectListByActivityCode(IPage<ActivityFinancialAccrualListVO> rowBounds, @Param("param") ActivityFinancialAccrualSplitListDTO dto);

    /**
     * Both arguments are bound by name: list holds the period year-months and calcSalesBasis holds
     * the basis string.
     */
    List<ActivityFinancialAccrual> queryNeedTrueUpActivityItemList(@Param("list")List<Integer> periodList, @Param(value = "calcSalesBasis") String calcSalesBasis);

    List<ActivityFinancialAccrual> querySumTsListByActivityCode(String activityCode);
    List<ActivityFinancialAccrualSplit> querySumTsSplitListByActivityCode(String activityCode);

    List<ActivityFinancialAccrualSplit> selectSplitListByActivityItemCodeAndExpenseYearMonth(@Param("activityItemCodes") List<String> activityItemCodes,@Param("expenseYearMonths") List<Integer> expenseYearMonths);

    List<ActivityFinancialAccrual> selectListByActivityItemCodeAndExpenseYearMonth(@Param("activityItemCodes") List<String> activityItemCodes,@Param("expenseYearMonths") List<Integer> expenseYearMonths);

    /**
     * The ForColsure variants take the same two lists as the plain lookups above but run as
     * separate statements.
     */
    List<ActivityFinancialAccrual> selectListByActivityItemCodeAndExpenseYearMonthForColsure(@Param("activityItemCodes") List<String> activityItemCodes,@Param("expenseYearMonths") List<Integer> expenseYearMonths);

    List<ActivityFinancialAccrualSplit> selectSplitListByActivityItemCodeAndExpenseYearMonthForColsure(@Param("activityItemCodes") List<String> activityItemCodes, @Param("expenseYearMonths") List<Integer> expenseYearMonths);

    List<ActivityItemMonthSplitVO> selectActivityItemMonthSplitList(@Param("activityItemCode") String activityItemCode);

    List<ActivityFinancialAccrual> queryReleaseAccrualListByActivityItemCode(List<String> activityItemCodes);

    List<ActivityFinancialAccrual> queryReleaseAccrualListByActivityCode(List<String> activityCodes);

    List<ActivityFinancialAccrual> selectClosureAmount(List<String> activityItemCodes);

    /**
     * 根据活动号删除所有相关的计提记录
     * @param activityCodes
     */
    void deleteByActivityCode(String activityCodes);

    /**
     * This is the split-table counterpart of deleteByActivityCode, and it also takes a single
     * activity code string.
     */
    void deleteSplitByActivityCode(String activityCodes);

}
