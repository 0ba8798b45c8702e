package com.renrelin.sip.closure.domain.closure.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.closure.domain.closure.entity.ClosureContractSplit;

/**
 * <p>
 * 闭环KA合同费用拆分明细表, 关联表 Mapper 接口
 * </p>
 *
 */
public interface ClosureContractSplitMapper extends MyBaseMapper<ClosureContractSplit> {

}
