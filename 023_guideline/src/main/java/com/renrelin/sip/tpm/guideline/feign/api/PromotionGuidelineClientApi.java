/*
 * Declares the guideline operations that callers use with plain return types. It covers single and
 * batch pre-spend checks of activities, a data refresh triggered by activity approval, and lookup
 * of warning records by activity code.
 */
package com.renrelin.sip.tpm.guideline.feign.api;

import com.renrelin.sip.tpm.activity.vo.ActivityCheckWarnVO;
import com.renrelin.sip.tpm.activity.vo.ActivityVO;
import com.renrelin.sip.tpm.guideline.vo.ActivityWarnInfoVO;

import java.util.List;

public interface PromotionGuidelineClientApi {

    /**
     * 营销费用投前校验guideline
     */
    ActivityCheckWarnVO checkGuideline(ActivityVO activityVO);

    /**
     * 批量投前校验guideline
     */
    List<ActivityCheckWarnVO> batchCheckGuideline(List<ActivityVO> activityList);

    /**
     * 活动审批操作触发guideline刷新数据更新/删除
     */
    void toDealWorkFlowRefreshData(String activityCode);

    /**
     * 查询活动guideline预警信息
     */
    List<ActivityWarnInfoVO> selectWarnInfoByCode(String activityCode);


}
