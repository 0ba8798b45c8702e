/*
 * Defines the service contract for managing store closure rules. Reads, saves and copies return
 * rule view objects, while submit, delete and expire return Boolean flags.
 */
package com.renrelin.sip.tpm.guideline.domain.storeclosure.service;

import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.guideline.dto.ActivityStoreClosureRuleDTO;
import com.renrelin.sip.tpm.guideline.dto.query.ActivityStoreClosureRuleListQuery;
import com.renrelin.sip.tpm.guideline.vo.ActivityStoreClosureRuleListVO;
import com.renrelin.sip.tpm.guideline.vo.ActivityStoreClosureRuleVO;
import com.renrelin.sip.vo.PageResult;

import java.time.LocalDateTime;

public interface ActivityStoreClosureRuleService {
    PageResult<ActivityStoreClosureRuleListVO> pageList(ActivityStoreClosureRuleListQuery query);

    ActivityStoreClosureRuleVO info(Long id);

    ActivityStoreClosureRuleVO save(ActivityStoreClosureRuleDTO dto);

    Boolean submit(Long id);

    ActivityStoreClosureRuleVO copy(Long id);

    Boolean delete(Long id);

    Boolean expire(Long id);

    /**
     * Unlike the other operations, which take only an id, DTO or query, this one receives both the
     * business time and the operator as arguments.
     */
    Integer refreshExpiredStatus(LocalDateTime bizTime, TokenUser operator);
}
