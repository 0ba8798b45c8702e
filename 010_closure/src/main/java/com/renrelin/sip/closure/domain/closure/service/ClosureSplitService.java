package com.renrelin.sip.closure.domain.closure.service;

/**
 * <p>
 * 闭环费用明细拆分表 服务类
 * </p>
 *
 */
public interface ClosureSplitService {

}
