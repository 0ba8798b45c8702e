/*
 * Implements the application service by passing each call straight to the injected domain service
 * and returning its result unchanged, with no mapping, validation or state of its own.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.renrelin.sip.tpm.activity.application.ActivityDetailItemApiService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityDetailItemService;
import com.renrelin.sip.tpm.activity.dto.ActivityDetailItemDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityDetailItemQueryDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityDetailItemVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

// 活动详情项-服务实现
@Service
public class ActivityDetailItemApiServiceImpl implements ActivityDetailItemApiService {

    /**
     * Injected by the container through the Jakarta resource annotation; every method depends on
     * it, so it must be set before any call.
     */
    @Resource
    private ActivityDetailItemService activityDetailItemService;

    @Override
    public PageResult<ActivityDetailItemVO> pageList(ActivityDetailItemQueryDTO queryDTO) {
        return activityDetailItemService.pageList(queryDTO);
    }

    @Override
    public List<ActivityDetailItemVO> list() {
        // The interface method list maps onto the domain service's listAll, the only call whose
        // name differs.
        return activityDetailItemService.listAll();
    }

    @Override
    public Boolean create(ActivityDetailItemDTO dto) {
        return activityDetailItemService.create(dto);
    }

    @Override
    public Boolean upsert(ActivityDetailItemDTO dto) {
        return activityDetailItemService.upsert(dto);
    }

}
