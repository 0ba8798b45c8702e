/*
 * Declares the application-level operations on activity detail items: a paged query driven by a
 * query DTO, a full listing, a create and an upsert.
 */
package com.renrelin.sip.tpm.activity.application;

import com.renrelin.sip.tpm.activity.dto.ActivityDetailItemDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityDetailItemQueryDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityDetailItemVO;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

public interface ActivityDetailItemApiService {

    PageResult<ActivityDetailItemVO> pageList(ActivityDetailItemQueryDTO queryDTO);

    /**
     * Takes no filter or paging arguments.
     */
    List<ActivityDetailItemVO> list();

    Boolean create(ActivityDetailItemDTO dto);

    Boolean upsert(ActivityDetailItemDTO dto);

}
