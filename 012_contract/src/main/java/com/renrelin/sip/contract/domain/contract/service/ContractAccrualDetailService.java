package com.renrelin.sip.contract.domain.contract.service;

/**
 * 合同计提明细服务
 */
public interface ContractAccrualDetailService {
}
