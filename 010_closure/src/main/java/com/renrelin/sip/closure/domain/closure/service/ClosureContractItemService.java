package com.renrelin.sip.closure.domain.closure.service;

/**
 * <p>
 * 闭环KA合同期项明细表 服务类
 * </p>
 *
 */
public interface ClosureContractItemService {

}
