package com.renrelin.sip.contract.domain.contract.service;

/**
 * 销售执行结果服务
 */
public interface ExecResultSellInService {
}
