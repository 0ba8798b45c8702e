package com.renrelin.sip.closure.domain.closure.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityMaterialsData;

/**
 * <p>
 * 活动闭环物料数据 Mapper 接口
 * </p>
 *
 */
public interface ClosureActivityMaterialsDataMapper extends MyBaseMapper<ClosureActivityMaterialsData> {

}
