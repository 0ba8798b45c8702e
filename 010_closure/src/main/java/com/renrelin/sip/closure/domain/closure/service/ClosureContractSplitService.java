package com.renrelin.sip.closure.domain.closure.service;

import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureContractSplit;
import com.renrelin.sip.closure.domain.closure.repository.ClosureContractSplitMapper;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 闭环KA合同费用拆分明细表, 关联表 服务实现类
 * </p>
 *
 */
@Service
public class ClosureContractSplitService extends MyBaseService<ClosureContractSplitMapper, ClosureContractSplit> {

}
