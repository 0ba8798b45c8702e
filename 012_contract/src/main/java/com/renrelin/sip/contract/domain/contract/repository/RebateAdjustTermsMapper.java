package com.renrelin.sip.contract.domain.contract.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.contract.entity.RebateAdjustTerms;

/**
 * <p>
 * 返利核减条款信息表，业务主键：code、rebate_adjust_code Mapper 接口
 * </p>
 *
 */
public interface RebateAdjustTermsMapper extends MyBaseMapper<RebateAdjustTerms> {

}
