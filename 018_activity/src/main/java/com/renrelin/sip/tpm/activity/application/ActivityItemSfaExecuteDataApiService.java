/*
 * Declares the operations an implementation must offer over activity-item SFA execute data: a
 * paged query, an unfiltered list, and single or batch writes that each report success as a
 * Boolean.
 */
package com.renrelin.sip.tpm.activity.application;

import com.renrelin.sip.tpm.activity.dto.ActivityItemSfaExecuteDataDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityItemSfaExecuteDataQueryDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityItemSfaExecuteDataVO;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

/**
 * 活动明细 SFA 执行数据应用服务。
 */
public interface ActivityItemSfaExecuteDataApiService {

    PageResult<ActivityItemSfaExecuteDataVO> pageList(ActivityItemSfaExecuteDataQueryDTO query);

    List<ActivityItemSfaExecuteDataVO> list();

    Boolean create(ActivityItemSfaExecuteDataDTO dto);

    Boolean upsert(ActivityItemSfaExecuteDataDTO dto);

    Boolean upsertBatch(List<ActivityItemSfaExecuteDataDTO> list);

}
