package com.renrelin.sip.tpm.activity.domain.activity.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.tpm.activity.dto.query.ActivityPaymentQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityPaymentItemVO;

/**
 * 活动付款
 */
public interface ActivityPaymentService {

    /**
     * 获取可付款的活动规则及其按月拆分费用
     */
    IPage<ActivityPaymentItemVO> getActivityItem(ActivityPaymentQuery query);
}
