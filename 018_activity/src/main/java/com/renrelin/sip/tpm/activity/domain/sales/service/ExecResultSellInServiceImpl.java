package com.renrelin.sip.tpm.activity.domain.sales.service;

import com.renrelin.sip.base.service.TokenService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 执行结果进货信息表
 *  
 * </p>
 *
 */
@Service
public class ExecResultSellInServiceImpl implements TokenService, ExecResultSellInService {

}
