/*
 * Serves the activity items available for payment as a MyBatis-Plus page, passing the query
 * directly to ActivityPaymentService.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.tpm.activity.application.ActivityPaymentApiService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityPaymentService;
import com.renrelin.sip.tpm.activity.dto.query.ActivityPaymentQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityPaymentItemVO;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * @desc    : 活动支付
 */
@Service
public class ActivityPaymentApiServiceImpl extends BaseApplicationService implements ActivityPaymentApiService {

    @Resource
    private ActivityPaymentService activityPaymentServiceImpl;

    /**
     * 获取支付项目信息
     *
     * @return 支付项目信息
     */
    @Override
    public IPage<ActivityPaymentItemVO> getActivityItem(ActivityPaymentQuery query) {
        // No check or mapping is applied here; the domain service's page is returned as is.
        return activityPaymentServiceImpl.getActivityItem(query);
    }
}
