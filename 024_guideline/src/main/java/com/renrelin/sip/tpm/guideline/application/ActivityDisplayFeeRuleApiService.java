/*
 * Declares the display-fee rule operations, keyed by Long id apart from listing and save. The
 * implementation here forwards each call to a domain service and requests an async status refresh
 * before listing.
 */
package com.renrelin.sip.tpm.guideline.application;

import com.renrelin.sip.tpm.guideline.dto.ActivityDisplayFeeRuleDTO;
import com.renrelin.sip.tpm.guideline.dto.query.ActivityDisplayFeeRuleListQuery;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayFeeRuleListVO;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayFeeRuleVO;
import com.renrelin.sip.vo.PageResult;

/**
 * <p>
 * 陈列费规则 Service 接口
 * </p>
 */
public interface ActivityDisplayFeeRuleApiService {

    PageResult<ActivityDisplayFeeRuleListVO> pageList(ActivityDisplayFeeRuleListQuery query);

    ActivityDisplayFeeRuleVO info(Long id);

    ActivityDisplayFeeRuleVO save(ActivityDisplayFeeRuleDTO dto);

    Boolean submit(Long id);

    /**
     * Returns a Long, unlike the display-price rule copy.
     */
    Long copy(Long id);

    Boolean delete(Long id);

    Boolean expire(Long id);
}
