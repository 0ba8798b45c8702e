package com.renrelin.sip.closure.domain.closure.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityMaterialsData;

/**
 * <p>
 * 活动闭环物料数据 服务类
 * </p>
 *
 */
public interface ClosureActivityMaterialsDataService extends IService<ClosureActivityMaterialsData> {

}
