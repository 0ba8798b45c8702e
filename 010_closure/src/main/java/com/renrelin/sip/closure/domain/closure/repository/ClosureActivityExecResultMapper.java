package com.renrelin.sip.closure.domain.closure.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityExecResult;

/**
 * <p>
 * 活动闭环执行结果表 Mapper 接口
 * </p>
 *
 */
public interface ClosureActivityExecResultMapper extends MyBaseMapper<ClosureActivityExecResult> {

}
