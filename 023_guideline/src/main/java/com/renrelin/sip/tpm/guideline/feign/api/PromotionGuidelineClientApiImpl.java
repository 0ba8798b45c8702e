/*
 * Adapts the remote guideline client to the plain interface. Each method forwards its argument
 * unchanged. Where the client returns a wrapped Result, that value goes through FeignUtil.data,
 * which returns the payload type the interface promises.
 */
package com.renrelin.sip.tpm.guideline.feign.api;

import com.renrelin.sip.tpm.activity.vo.ActivityCheckWarnVO;
import com.renrelin.sip.tpm.activity.vo.ActivityVO;
import com.renrelin.sip.tpm.guideline.feign.client.PromotionGuidelineClient;
import com.renrelin.sip.tpm.guideline.vo.ActivityWarnInfoVO;
import com.renrelin.sip.utils.FeignUtil;

import java.util.List;

public class PromotionGuidelineClientApiImpl  implements PromotionGuidelineClientApi {

    /**
     * Assigned only in the constructor, and every method delegates to it.
     */
    private PromotionGuidelineClient guidelineClient;

    public PromotionGuidelineClientApiImpl(PromotionGuidelineClient guidelineClient) {
        this.guidelineClient = guidelineClient;
    }

    @Override
    public ActivityCheckWarnVO checkGuideline(ActivityVO activityVO) {
        return FeignUtil.data(guidelineClient.checkGuideline(activityVO));
    }

    @Override
    public List<ActivityCheckWarnVO> batchCheckGuideline(List<ActivityVO> activityList) {
        return FeignUtil.data(guidelineClient.batchCheckGuideline(activityList));
    }

    @Override
    public void toDealWorkFlowRefreshData(String activityCode) {
        // The client call returns void, so there is nothing to pass through FeignUtil.data and no
        // outcome is checked here.
        guidelineClient.toDealWorkFlowRefreshData(activityCode);
    }

    @Override
    public List<ActivityWarnInfoVO> selectWarnInfoByCode(String activityCode) {
        return FeignUtil.data(guidelineClient.selectWarnInfoByCode(activityCode));
    }
}
