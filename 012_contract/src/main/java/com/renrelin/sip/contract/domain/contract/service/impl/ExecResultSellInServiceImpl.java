package com.renrelin.sip.contract.domain.contract.service.impl;

import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.contract.domain.contract.entity.ExecResultSellIn;
import com.renrelin.sip.contract.domain.contract.repository.ExecResultSellInMapper;
import com.renrelin.sip.contract.domain.contract.service.ExecResultSellInService;

import org.springframework.stereotype.Service;

/**
 * 执行结果(ExecResultSellIn)表服务实现类
 */
@Service
public class ExecResultSellInServiceImpl extends MyBaseService<ExecResultSellInMapper, ExecResultSellIn> implements ExecResultSellInService {
}
