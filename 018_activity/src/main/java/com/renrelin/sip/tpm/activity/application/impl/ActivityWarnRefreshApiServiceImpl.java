/*
 * Triggers refreshes of budget warning data, workflow to-do status, project to-do status and
 * activity warning codes through ActivityWarnRefreshService. Three methods call void domain
 * operations and then report success themselves; only refreshActivityWarn returns the domain
 * service's own result.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.tpm.activity.application.ActivityWarnRefreshApiService;
import com.renrelin.sip.tpm.activity.domain.activityWarnRefresh.service.ActivityWarnRefreshService;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsInfoDTO;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ActivityWarnRefreshApiServiceImpl extends BaseApplicationService implements ActivityWarnRefreshApiService {

    @Resource
    private ActivityWarnRefreshService activityWarnRefreshService;

    /**
     * 保存预算预警刷新数据
     *
     * @param controlKeyList 控制key列表
     * @return Boolean
     */
    @Override
    public Boolean saveBudgetWarnRefreshData(List<String> controlKeyList) {
        // The domain call returns nothing, so the constant true below only means no exception was
        // thrown. A failed refresh surfaces as an exception, never as false.
        activityWarnRefreshService.saveBudgetWarnRefreshData(controlKeyList);
        return true;
    }

    /**
     * 待办更新状态
     *
     * @param activityCode 活动单号
     * @return Boolean
     */
    @Override
    public Boolean toDealWorkFlowRefreshData(String activityCode) {
        // Same pattern: the activity code is forwarded, and true follows unconditionally once the
        // call completes.
        activityWarnRefreshService.toDealWorkFlowRefreshData(activityCode);
        return true;
    }

    /**
     * 项目待办更新状态
     *
     * @param budgetOccupyTsInfoDTOList budget occupy ts info dto list
     * @return Boolean
     */
    @Override
    public Boolean toDealProjectWorkFlowRefreshData(List<BudgetOccupyTsInfoDTO> budgetOccupyTsInfoDTOList) {
        // The budget occupy list is forwarded as is; as above, the true result carries no outcome
        // from the domain service.
        activityWarnRefreshService.toDealProjectWorkFlowRefreshData(budgetOccupyTsInfoDTOList);
        return true;
    }

    /**
     * 刷新活动预警状态/预警编码
     * @return Boolean
     */
    @Override
    public Boolean refreshActivityWarn(){
        // Unlike the other three methods, the Boolean here comes from the domain service and can
        // reflect its actual result.
        return activityWarnRefreshService.refreshActivityWarn();
    }

}
