/*
 * Declares how activities are checked against promotion guidelines: a single activity yields one
 * warning result, and a list of activities yields a list of results.
 */
package com.renrelin.sip.tpm.guideline.domain.guideline.service;

import com.renrelin.sip.tpm.activity.vo.ActivityCheckWarnVO;
import com.renrelin.sip.tpm.activity.vo.ActivityVO;

import java.util.List;

public interface PromotionGuidelineWarnService {

    /**
     * 验证单个活动是否与促销指引冲突
     *
     * @param activity
     */

    ActivityCheckWarnVO checkGuideline(ActivityVO activity);

    /**
     * 验证多个活动批量是否与促销指引冲突
     *
     * @param activityVoList
     */

    List<ActivityCheckWarnVO> batchCheckGuideline(List<ActivityVO> activityVoList);

}
