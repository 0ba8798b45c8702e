package com.renrelin.sip.closure.domain.closure.service;

import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityExecResult;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivityExecResultMapper;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 活动闭环执行结果表 服务实现类
 * </p>
 *
 */
@Service
public class ClosureActivityExecResultServiceImpl extends MyBaseService<ClosureActivityExecResultMapper, ClosureActivityExecResult> implements ClosureActivityExecResultService {

}
