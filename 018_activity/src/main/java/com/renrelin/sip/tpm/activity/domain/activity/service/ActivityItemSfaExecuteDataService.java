package com.renrelin.sip.tpm.activity.domain.activity.service;

import com.renrelin.sip.tpm.activity.dto.ActivityItemSfaExecuteDataDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityItemSfaExecuteDataQueryDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityItemSfaExecuteDataVO;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

/**
 * 活动明细SFA执行数据
 */
public interface ActivityItemSfaExecuteDataService {

    PageResult<ActivityItemSfaExecuteDataVO> pageList(ActivityItemSfaExecuteDataQueryDTO query);

    List<ActivityItemSfaExecuteDataVO> listAll();

    /**
     * Always inserts a new row; unlike upsert, it never looks for an existing match.
     */
    Boolean create(ActivityItemSfaExecuteDataDTO dto);

    /**
     * Matches an existing row by activity item ID, SFA business type and business code among
     * undeleted rows, updating it or inserting a new one.
     */
    Boolean upsert(ActivityItemSfaExecuteDataDTO dto);

    /**
     * Applies upsert to each element in turn, all within one transaction.
     */
    Boolean upsertBatch(List<ActivityItemSfaExecuteDataDTO> list);
}
