/*
 * Budget occupation of activities. It covers checking budgets for a list of activities, building
 * occupation entries per activity or per financial accrual split, saving them, and moving them
 * between statuses. It also handles occupying payment-project budgets and deleting an activity's
 * entries.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityBudgetOccupyTs;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.dto.PaymentProjectBudgetOccupyDTO;
import java.util.List;

public interface ActivityBudgetOccupyService {

    /**
     * Checks the budget for each of the given activities; showMessage controls whether a message
     * is shown.
     */
    void checkBudgetTsByList(List<ActivityInfo> activityInfos, Boolean showMessage);

    List<ActivityBudgetOccupyTs> getDataByActivity(ActivityInfo activityInfo);

    List<ActivityBudgetOccupyTs> getDataByActivityList(List<ActivityInfo> activityInfos);

    List<ActivityBudgetOccupyTs> getDataByActivityFinancialAccrualSplit(ActivityInfo activityInfo);

    void initDataByActivity(ActivityInfo activityInfo);

    void batchSave(List<ActivityBudgetOccupyTs> activityBudgetOccupyTsList);

    /**
     * Derives the actual occupation from approved and pending entries, treating special funds by
     * the given flag.
     */
    List<ActivityBudgetOccupyTs> realBudgetOccupy(List<ActivityBudgetOccupyTs> approvedList, List<ActivityBudgetOccupyTs> pendingList, Boolean isSpecialFund, ActivityInfo activityInfo);

    Boolean updateStatus(ActivityInfo activityInfo);

    /**
     * Occupies budget for the activity with the supplied entries, using the given status.
     */
    Boolean occupyTs(ActivityInfo activityInfo, List<ActivityBudgetOccupyTs> currentActivityBudgetOccupyTsList, String status);

    Boolean occupyPaymentProjectBudget(List<PaymentProjectBudgetOccupyDTO> occupyList);

    Boolean delete(ActivityInfo activityInfo);

    Boolean deleteByActivityCode(ActivityInfo activityInfo);
}
