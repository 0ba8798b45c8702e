/*
 * Service contract for display fee rules, covering their listing, editing and lifecycle state
 * changes by id, plus a bulk expired-status refresh driven by a business time and operator.
 */
package com.renrelin.sip.tpm.guideline.domain.displayFee.service;

import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.guideline.dto.ActivityDisplayFeeRuleDTO;
import com.renrelin.sip.tpm.guideline.dto.query.ActivityDisplayFeeRuleListQuery;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayFeeRuleListVO;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayFeeRuleVO;
import com.renrelin.sip.vo.PageResult;

import java.time.LocalDateTime;

public interface ActivityDisplayFeeRuleService {

    PageResult<ActivityDisplayFeeRuleListVO> pageList(ActivityDisplayFeeRuleListQuery query);

    ActivityDisplayFeeRuleVO info(Long id);

    ActivityDisplayFeeRuleVO save(ActivityDisplayFeeRuleDTO dto);

    /**
     * submit, delete and expire each take only a rule id and report their outcome as a Boolean.
     */
    Boolean submit(Long id);

    Long copy(Long id);

    Boolean delete(Long id);

    Boolean expire(Long id);

    /**
     * 刷新已过期状态
     *
     * @param bizTime  业务时间
     * @param operator 操作人信息
     * @return 更新行数
     */
    int refreshExpiredStatus(LocalDateTime bizTime, TokenUser operator);
}
