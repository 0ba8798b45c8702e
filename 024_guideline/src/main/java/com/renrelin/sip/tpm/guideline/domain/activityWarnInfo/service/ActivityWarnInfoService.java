/*
 * Service contract for reading activity warnings: a warn-info query in, one page of list rows out.
 * ActivityWarnInfoServiceImpl implements it.
 */
package com.renrelin.sip.tpm.guideline.domain.activityWarnInfo.service;

import com.renrelin.sip.tpm.guideline.dto.query.PromotionGuidelineWarnInfoQuery;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineWarnInfoListVO;
import com.renrelin.sip.vo.PageResult;

public interface ActivityWarnInfoService {

    PageResult<PromotionGuidelineWarnInfoListVO> getWarnInfo(PromotionGuidelineWarnInfoQuery query);
}
