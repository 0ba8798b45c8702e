/*
 * Subclasses the accrual split service so that listing splits by activity code writes an info log
 * line first. The query object goes to the parent untouched, and the parent's page result is
 * returned as is.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.renrelin.sip.tpm.activity.dto.ActivityFinancialAccrualSplitListDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialAccrualListVO;
import com.renrelin.sip.vo.PageResult;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
class Bu3307ActivityFinancialAccrualSplitApiServiceImpl extends ActivityFinancialAccrualSplitApiServiceImpl {

    @Override
  public PageResult<ActivityFinancialAccrualListVO> selectListByActivityCode(ActivityFinancialAccrualSplitListDTO listDTO) {
        log.info("Bu3307ActivityFinancialAccrualSplitApiServiceImpl====================================实现");
        return super.selectListByActivityCode(listDTO);
    }
}
