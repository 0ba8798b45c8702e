/*
 * Declares warning refresh entry points: one driven by budget control keys, one by a single
 * activity code, one by budget occupancy DTOs, and a no-argument full refresh, each returning a
 * Boolean.
 */
package com.renrelin.sip.tpm.activity.application;

import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsInfoDTO;

import java.util.List;

/**
 * 活动预警刷新应用服务。
 */
public interface ActivityWarnRefreshApiService {

    Boolean saveBudgetWarnRefreshData(List<String> controlKeyList);

    Boolean toDealWorkFlowRefreshData(String activityCode);

    Boolean toDealProjectWorkFlowRefreshData(List<BudgetOccupyTsInfoDTO> budgetOccupyTsInfoDTOList);

    Boolean refreshActivityWarn();

}
