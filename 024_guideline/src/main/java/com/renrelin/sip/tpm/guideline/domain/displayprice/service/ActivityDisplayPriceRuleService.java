/*
 * Service contract covering display-price rules from paged browsing and editing through
 * submission, copying, deletion and expiry. Single-rule operations are keyed by rule id.
 */
package com.renrelin.sip.tpm.guideline.domain.displayprice.service;

import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.guideline.dto.ActivityDisplayPriceRuleDTO;
import com.renrelin.sip.tpm.guideline.dto.query.ActivityDisplayPriceRuleListQuery;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayPriceRuleListVO;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayPriceRuleVO;
import com.renrelin.sip.vo.PageResult;

import java.time.LocalDateTime;

/**
 * 活动刊例价规则服务
 */
public interface ActivityDisplayPriceRuleService {

    PageResult<ActivityDisplayPriceRuleListVO> pageList(ActivityDisplayPriceRuleListQuery query);

    ActivityDisplayPriceRuleVO info(Long id);

    ActivityDisplayPriceRuleVO save(ActivityDisplayPriceRuleDTO dto);

    Boolean submit(Long id);

    ActivityDisplayPriceRuleVO copy(Long id);

    Boolean delete(Long id);

    Boolean expire(Long id);

    /**
     * The time and operator are passed in, mirroring the mapper's arguments, so a caller such as a
     * scheduled job chooses both.
     */
    Integer refreshExpiredStatus(LocalDateTime now, TokenUser operator);
}
