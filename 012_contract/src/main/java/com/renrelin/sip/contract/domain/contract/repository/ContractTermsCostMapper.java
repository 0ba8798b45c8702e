package com.renrelin.sip.contract.domain.contract.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.contract.entity.ContractTermsCost;

/**
 * <p>
 * 合同费用父节点表 Mapper 接口
 * </p>
 */
public interface ContractTermsCostMapper extends MyBaseMapper<ContractTermsCost> {

}
