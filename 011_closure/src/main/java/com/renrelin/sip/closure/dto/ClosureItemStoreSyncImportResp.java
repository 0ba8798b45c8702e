/*
 * Result of a synchronous store-list import: the parsed rows, the per-row errors, and the success
 * and failure counts.
 */
package com.renrelin.sip.closure.dto;

import com.renrelin.sip.closure.vo.ActivityExecuteImportVO;
import com.renrelin.sip.common.dto.SyncImportErrorResp;

import java.util.List;

import lombok.Data;

/**
 * 门店清单导入结果
 */
@Data
public class ClosureItemStoreSyncImportResp {

    private List<ActivityExecuteImportVO> dataList;

    private List<SyncImportErrorResp> errorList;

    /**
     * Both counts are primitive ints, so they start at 0 rather than null.
     */
    private int successNum;

    private int failNum;
}
