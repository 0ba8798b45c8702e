/*
 * Puts an info log marker in front of the manual accrual paged list. All work on the query stays
 * in the parent, which receives the same query object and supplies the returned page.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.tpm.activity.dto.query.ManualAccrualQuery;
import com.renrelin.sip.tpm.activity.vo.ManualAccrualVO;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class Bu3307ManualAccrualApiServiceImpl extends ManualAccrualApiServiceImpl {

    @Override
    public IPage<ManualAccrualVO> pageList(ManualAccrualQuery dto) {
        log.info("Bu3307ManualAccrualApiServiceImpl====================================实现");
        return super.pageList(dto);
    }
}
