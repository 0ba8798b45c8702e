/*
 * Overrides two activity service calls for one business unit. The paged list logs a marker and
 * returns the parent's page unchanged. The date-back check passes the parent's verdict through
 * Asserts.fail before it answers.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.dto.query.ActivityListQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityListVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.vo.PageResult;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
class Bu3307ActivityApiServiceImpl extends ActivityApiServiceImpl {

    @Override
    public PageResult<ActivityListVO> pageList(ActivityListQuery query) {
        log.info("Bu3307ActivityApiServiceImpl实现");
        PageResult<ActivityListVO>  res =super.pageList(query);
        return  res;
    }

    @Override
    public Boolean isDateBack(ActivityInfo activityInfo) {
        Boolean isDateBack = super.isDateBack(activityInfo);
        Asserts.fail(isDateBack,"Bu3307对应的特定逻辑");
        // This line runs only if Asserts.fail returns normally. The answer comes from a second
        // call to the parent, not from the stored value.
        return super.isDateBack(activityInfo);
    }
}
