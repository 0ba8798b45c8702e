/*
 * Declares one query that takes an ActivityPaymentQuery and returns a MyBatis-Plus IPage of
 * ActivityPaymentItemVO rows, so callers receive page metadata along with the records.
 */
package com.renrelin.sip.tpm.activity.application;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.tpm.activity.dto.query.ActivityPaymentQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityPaymentItemVO;

/**
 * 活动付款应用服务。
 */
public interface ActivityPaymentApiService {

    IPage<ActivityPaymentItemVO> getActivityItem(ActivityPaymentQuery query);

}
