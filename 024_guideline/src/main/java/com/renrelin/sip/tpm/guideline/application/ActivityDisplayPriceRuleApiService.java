/*
 * Declares the display-price rule operations, keyed by Long id apart from listing and save. The
 * implementation here delegates each call to a domain service and, before listing, asks an async
 * updater to refresh rule statuses; copy returns a view object, not an id.
 */
package com.renrelin.sip.tpm.guideline.application;

import com.renrelin.sip.tpm.guideline.dto.ActivityDisplayPriceRuleDTO;
import com.renrelin.sip.tpm.guideline.dto.query.ActivityDisplayPriceRuleListQuery;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayPriceRuleListVO;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayPriceRuleVO;
import com.renrelin.sip.vo.PageResult;

/**
 * @Description 陈列价规则接口服务
 */
public interface ActivityDisplayPriceRuleApiService {

    PageResult<ActivityDisplayPriceRuleListVO> pageList(ActivityDisplayPriceRuleListQuery query);

    ActivityDisplayPriceRuleVO info(Long id);

    ActivityDisplayPriceRuleVO save(ActivityDisplayPriceRuleDTO dto);

    Boolean submit(Long id);

    ActivityDisplayPriceRuleVO copy(Long id);

    Boolean delete(Long id);

    Boolean expire(Long id);
}
