/*
 * Spring service for contract accrual detail records, adding nothing of its own to the generic
 * behaviour inherited from MyBaseService over ContractAccrualDetailMapper.
 */
package com.renrelin.sip.contract.domain.contract.service.impl;

import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrualDetail;
import com.renrelin.sip.contract.domain.contract.repository.ContractAccrualDetailMapper;
import com.renrelin.sip.contract.domain.contract.service.ContractAccrualDetailService;

import org.springframework.stereotype.Service;

@Service
public class ContractAccrualDetailServiceImpl extends MyBaseService<ContractAccrualDetailMapper, ContractAccrualDetail> implements ContractAccrualDetailService {

}
