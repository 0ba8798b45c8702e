package com.renrelin.sip.closure.domain.closure.service.impl;

import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityItem;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivityItemMapper;
import com.renrelin.sip.closure.domain.closure.service.ClosureActivityItemService;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 兑付活动子项表 服务实现类
 * </p>
 */
@Slf4j
@Service
public class ClosureActivityItemServiceImpl extends MyBaseService<ClosureActivityItemMapper, ClosureActivityItem> implements ClosureActivityItemService {

}
