/*
 * Declares store-closure rule operations with the same shape as the display-price rule service: a
 * query for paged listing, a DTO for save, and a Long id for detail, submit, copy, delete and
 * expire, with copy returning a view object.
 */
package com.renrelin.sip.tpm.guideline.application;

import com.renrelin.sip.tpm.guideline.dto.ActivityStoreClosureRuleDTO;
import com.renrelin.sip.tpm.guideline.dto.query.ActivityStoreClosureRuleListQuery;
import com.renrelin.sip.tpm.guideline.vo.ActivityStoreClosureRuleListVO;
import com.renrelin.sip.tpm.guideline.vo.ActivityStoreClosureRuleVO;
import com.renrelin.sip.vo.PageResult;

/**
 * @Description 门店关闭规则接口服务
 */
public interface ActivityStoreClosureRuleApiService {

    PageResult<ActivityStoreClosureRuleListVO> pageList(ActivityStoreClosureRuleListQuery query);

    ActivityStoreClosureRuleVO info(Long id);

    ActivityStoreClosureRuleVO save(ActivityStoreClosureRuleDTO dto);

    Boolean submit(Long id);

    ActivityStoreClosureRuleVO copy(Long id);

    Boolean delete(Long id);

    Boolean expire(Long id);
}
