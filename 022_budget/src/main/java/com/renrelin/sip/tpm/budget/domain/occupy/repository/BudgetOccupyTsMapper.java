/*
 * Declares MyBatis mapper operations over BudgetOccupyTs records and inherits the generic ones
 * from MyBaseMapper. Write methods take lists of records or codes and return an int row count.
 * Read methods look records up by lists of codes, ids or time strings and return entities or one
 * of the two view objects.
 */
package com.renrelin.sip.tpm.budget.domain.occupy.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.budget.domain.occupy.entity.BudgetOccupyTs;
import com.renrelin.sip.tpm.budget.vo.BudgetShipmentInfoVO;
import com.renrelin.sip.tpm.budget.vo.ProjectBudgetUsageBatchVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 预算(Ts)表数据库访问层
 *
 **/
public interface BudgetOccupyTsMapper extends MyBaseMapper<BudgetOccupyTs> {

    /**
     * The whole list is passed in one call, and the int returned is the count MyBatis reports from
     * the mapped statement.
     */
    int batchSave(List<BudgetOccupyTs> entityList);

    int deleteByCodes(@Param("activityCodes") List<String> activityCodes, @Param("projectCodes") List<String> projectCodes, @Param("occupySource") String occupySource);

    int deleteByPaymentCodes(@Param("paymentCodes") List<String> paymentCodes, @Param("occupySource") String occupySource);

    Boolean update1(BudgetOccupyTs budgetOccupyTs);

    /**
     * The dates are passed as plain strings, so they must be in whatever format the mapped
     * statement compares against.
     */
    List<BudgetShipmentInfoVO> getActualGs(@Param("soldToCodes") List<String> soldToCodes, @Param("startDate") String startDate, @Param("endDate") String endDate);

    List<BudgetOccupyTs> selectOccupyTs(@Param("hierarchyCodes") List<String> hierarchyCodes, @Param("allocationTimeList") List<String> allocationTimeList,
                                        @Param("budgetTypeCodes") List<String> budgetTypeCodes, @Param("materialSeriesCodes") List<String> materialSeriesCodes, @Param("channelCodes") List<String> channelCodes);

    List<ProjectBudgetUsageBatchVO> selectProjectApplyTs(@Param("hierarchyCodes") List<String> hierarchyCodes);

    List<BudgetOccupyTs> getOccupyTsByControlKey(List<String> keyList);

    List<BudgetOccupyTs> getListByControlDimensionIds(List<Long> controlDimensionIdList);

    List<BudgetOccupyTs> getOccupyTsByControlDimensionIdListAndTimeList(@Param("controlDimensionIdList") List<Long> controlDimensionIdList, @Param("timeList") List<String> timeList);

    List<BudgetOccupyTs> getOccupyTsByYearGroupByAllocationDimensionId(@Param("year") String year);

    List<BudgetOccupyTs> selectAlreadyOccupyTsByProjectCode(@Param("projectCode") String projectCode, @Param("ignoreActivityCodes") List<String> ignoreActivityCodes);

    List<BudgetOccupyTs> queryBudgetByActivityItemCodeList(List<String> activityItemCodeList);

    List<BudgetOccupyTs> queryActivityItemCodesByControlDimensionIds(List<Long> movedControlDimensionIdList);

    List<BudgetOccupyTs> selectOccupyTsByControlDimensionIdsGroupByAllocationTime(List<Long> controlDimensionIdList);
}
