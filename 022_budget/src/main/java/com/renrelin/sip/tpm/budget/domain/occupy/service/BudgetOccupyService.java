/*
 * Contract for recording and checking budget occupation of control dimensions by activities,
 * projects and payment write-offs. The writers replace the earlier occupation of the same document
 * instead of adding to it. getAvailableTs checks a planned occupation before it is written. The
 * query methods read occupation by control dimension, time or activity item, and
 * occupyTsToFullData turns occupation rows into the shared full-data form.
 */
package com.renrelin.sip.tpm.budget.domain.occupy.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.renrelin.sip.tpm.budget.domain.available.aggregate.BudgetFullData;
import com.renrelin.sip.tpm.budget.domain.occupy.entity.BudgetOccupyTs;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsDTO;
import com.renrelin.sip.tpm.budget.vo.ActivityBudgetAndClosureVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsControlVerifyVO;
import com.renrelin.sip.tpm.budget.vo.BudgetShipmentInfoVO;
import com.renrelin.sip.tpm.budget.vo.ProjectBudgetUsageBatchVO;

import java.util.List;

/**
 * 预算占用 服务
 */
public interface BudgetOccupyService extends IService<BudgetOccupyTs> {

    /**
     * 活动/项目占用预算: 按活动(无活动时按项目)覆盖原有占用
     */
    Boolean occupy(List<BudgetOccupyTsDTO> budgetOccupyTsDTOS);

    /**
     * 核销占用预算: 按核销单覆盖原有占用
     */
    Boolean occupyPayment(List<BudgetOccupyTsDTO> budgetOccupyTsDTOS);

    /**
     * 按控制维度校验可用预算
     */
    List<BudgetAvailableTsControlVerifyVO> getAvailableTs(List<BudgetOccupyTsDTO> budgetOccupyTsDTOS);

    /**
     * Dates are plain strings, so their format is fixed by the implementing query, not by this
     * signature.
     */
    List<BudgetShipmentInfoVO> getActualGs(List<String> soldToCodes, String startDate, String endDate);

    /**
     * The implementation passes the hierarchy codes straight to the mapper, with no empty-list
     * guard.
     */
    List<ProjectBudgetUsageBatchVO> selectProjectApplyTs(List<String> hierarchyCodes);

    /**
     * The implementation returns one entry per distinct pair of activity item and control
     * dimension. Each entry carries the dimension's summed available budget and every item
     * occupying that dimension; empty input gives an empty list.
     */
    List<ActivityBudgetAndClosureVO> queryBudgetByActivityItemCodeList(List<String> activityItemCodeList);

    /**
     * 控制维度下的占用(统计口径)
     */
    List<BudgetOccupyTs> getListByControlDimensionIds(List<Long> controlDimensionIds);

    /**
     * 控制维度下的占用原始数据
     */
    List<BudgetOccupyTs> getRawListByControlDimensionIds(List<Long> controlDimensionIds);

    /**
     * The implementation guards only the control-dimension list; timeList is passed through as
     * given.
     */
    List<BudgetOccupyTs> getOccupyTsByControlDimensionIdListAndTimeList(List<Long> controlDimensionIdList, List<String> timeList);

    /**
     * 占用转为全量数据(按控制维度)
     */
    List<BudgetFullData> occupyTsToFullData(List<BudgetOccupyTs> budgetOccupyTsList);
}
