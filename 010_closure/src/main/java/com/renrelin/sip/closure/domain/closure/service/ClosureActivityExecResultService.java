package com.renrelin.sip.closure.domain.closure.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityExecResult;

/**
 * <p>
 * 活动闭环执行结果表 服务类
 * </p>
 *
 */
public interface ClosureActivityExecResultService extends IService<ClosureActivityExecResult> {

}
