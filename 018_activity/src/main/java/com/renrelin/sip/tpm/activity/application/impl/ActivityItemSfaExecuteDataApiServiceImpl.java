/*
 * Passes SFA execute data requests through to the domain ActivityItemSfaExecuteDataService without
 * checks or mapping: a paged query, a full list, a create, a single upsert and a batch upsert.
 * Each method returns the domain result unchanged, so validation and persistence rules live in
 * that service.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.renrelin.sip.tpm.activity.application.ActivityItemSfaExecuteDataApiService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityItemSfaExecuteDataService;
import com.renrelin.sip.tpm.activity.dto.ActivityItemSfaExecuteDataDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityItemSfaExecuteDataQueryDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityItemSfaExecuteDataVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ActivityItemSfaExecuteDataApiServiceImpl implements ActivityItemSfaExecuteDataApiService {

    @Resource
    private ActivityItemSfaExecuteDataService activityItemSfaExecuteDataService;

    @Override
    public PageResult<ActivityItemSfaExecuteDataVO> pageList(ActivityItemSfaExecuteDataQueryDTO query) {
        return activityItemSfaExecuteDataService.pageList(query);
    }

    @Override
    public List<ActivityItemSfaExecuteDataVO> list() {
        // Returns every record through listAll, with no paging or filter.
        return activityItemSfaExecuteDataService.listAll();
    }

    @Override
    public Boolean create(ActivityItemSfaExecuteDataDTO dto) {
        return activityItemSfaExecuteDataService.create(dto);
    }

    @Override
    public Boolean upsert(ActivityItemSfaExecuteDataDTO dto) {
        return activityItemSfaExecuteDataService.upsert(dto);
    }

    @Override
    public Boolean upsertBatch(List<ActivityItemSfaExecuteDataDTO> list) {
        // The whole list goes to the domain service in one call, which decides how records are
        // inserted or updated.
        return activityItemSfaExecuteDataService.upsertBatch(list);
    }
}
