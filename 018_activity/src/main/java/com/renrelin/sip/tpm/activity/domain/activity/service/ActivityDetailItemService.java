/*
 * Service contract for activity detail items: paged and full listing, plain creation, and
 * create-or-update matched on activity item id and activity code, with Boolean results that report
 * whether the write succeeded.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import com.renrelin.sip.tpm.activity.dto.ActivityDetailItemDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityDetailItemQueryDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityDetailItemVO;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

public interface ActivityDetailItemService {

    PageResult<ActivityDetailItemVO> pageList(ActivityDetailItemQueryDTO query);

    List<ActivityDetailItemVO> listAll();

    Boolean create(ActivityDetailItemDTO dto);

    Boolean upsert(ActivityDetailItemDTO dto);
}
