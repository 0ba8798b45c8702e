/*
 * Overrides the period setting service's monthly-close log listing. Each call logs a fixed marker,
 * then forwards the same query DTO to the parent and returns its paged log entries without change.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.renrelin.sip.model.BaseQueryDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialMonthlyLogVO;
import com.renrelin.sip.vo.PageResult;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
 public class Bu3307ActivityFinancialPeriodSettingApiServiceImpl extends ActivityFinancialPeriodSettingApiServiceImpl {
    /**
     * @param baseQueryDTO 查询的参数
     * @return 月结日志信息
     */
     @Override
    public PageResult<ActivityFinancialMonthlyLogVO> logList(BaseQueryDTO baseQueryDTO) {
        log.info("Bu3307ActivityFinancialPeriodSettingApiApiServiceImpl====================================实现");
        return super.logList(baseQueryDTO);
    }

}
