/*
 * Service contract over ActivityWarnRefresh records. It saves refresh entries for a list of
 * activity codes and handles workflow refreshes, either for one instance id or for budget
 * occupation entries. It also runs the activity warning refresh and reports the outcome as a
 * Boolean.
 */
package com.renrelin.sip.tpm.activity.domain.activityWarnRefresh.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.renrelin.sip.tpm.activity.domain.activityWarnRefresh.entity.ActivityWarnRefresh;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsInfoDTO;

import java.util.List;

public interface ActivityWarnRefreshService extends IService<ActivityWarnRefresh> {
    /**
     * 保存预算占用数据的刷新信息
     */
    void saveBudgetWarnRefreshData(List<String> activityCodes);

    /**
     * 处理工作流的刷新信息
     */
    void toDealWorkFlowRefreshData(String instId);

    /**
     * 处理工作流的新刷新数据
     */
    void toDealProjectWorkFlowRefreshData(List<BudgetOccupyTsInfoDTO> budgetOccupyTsInfos);

    /**
     * 刷新活动预警
     */
    Boolean refreshActivityWarn();

}
