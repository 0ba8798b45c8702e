/*
 * Exposes monthly-close accrual split data to callers. It offers a paged query by activity code
 * and an export of that list to the HTTP response, and both are passed unchanged to the domain
 * ActivityFinancialAccrualSplitService.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.tpm.activity.application.ActivityFinancialAccrualSplitApiService;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.service.ActivityFinancialAccrualSplitService;
import com.renrelin.sip.tpm.activity.dto.ActivityFinancialAccrualSplitListDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialAccrualListVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Service;

/**
 * @desc    : 月结数据查看
 */
@Service
public class ActivityFinancialAccrualSplitApiServiceImpl extends BaseApplicationService implements ActivityFinancialAccrualSplitApiService {

    /**
     * All work is done by this domain service; this class adds no checks or mapping of its own.
     */
    @Resource
    private ActivityFinancialAccrualSplitService activityFinancialAccrualSplitServiceImpl;

    /**
     * 按活动编码查询分页列表
     *
     * @param dto 入参
     * @return PageResult<ActivityFinancialAccrualListVO> 返回数据
     */
    @Override
    public PageResult<ActivityFinancialAccrualListVO> selectListByActivityCode(ActivityFinancialAccrualSplitListDTO dto) {
        return activityFinancialAccrualSplitServiceImpl.selectListByActivityCode(dto);
    }

    /**
     * 导出列表
     *
     * @param dto dto
     */
    @Override
    public void exportPageList(ActivityFinancialAccrualSplitListDTO dto, HttpServletResponse response) {
        // Output is written straight to the given response by the domain service; nothing is
        // returned here.
        activityFinancialAccrualSplitServiceImpl.exportPageList(dto,response);
    }
}
