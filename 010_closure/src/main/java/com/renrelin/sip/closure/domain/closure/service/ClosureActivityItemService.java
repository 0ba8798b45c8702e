package com.renrelin.sip.closure.domain.closure.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityItem;

/**
 * <p>
 * 闭环活动项详情表 服务类
 * </p>
 *  */
public interface ClosureActivityItemService extends IService<ClosureActivityItem> {

}
