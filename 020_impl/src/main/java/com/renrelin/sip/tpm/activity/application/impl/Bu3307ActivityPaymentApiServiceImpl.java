/*
 * Overrides the payment service's activity item lookup for this unit. It logs a fixed marker, then
 * passes the query to the parent and returns the parent's page of payment items unchanged.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.tpm.activity.dto.query.ActivityPaymentQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityPaymentItemVO;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
 public class Bu3307ActivityPaymentApiServiceImpl extends ActivityPaymentApiServiceImpl {

    @Override
    public IPage<ActivityPaymentItemVO> getActivityItem(ActivityPaymentQuery activityQuery) {
        log.info("Bu3307ActivityPaymentApiServiceImpl====================================实现");
        return super.getActivityItem(activityQuery);
    }
}
