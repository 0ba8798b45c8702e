package com.renrelin.sip.closure.domain.closure.service.impl;

import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityMaterialsData;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivityMaterialsDataMapper;
import com.renrelin.sip.closure.domain.closure.service.ClosureActivityMaterialsDataService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class ClosureActivityMaterialsDataServiceImpl extends MyBaseService<ClosureActivityMaterialsDataMapper, ClosureActivityMaterialsData> implements ClosureActivityMaterialsDataService {
}
