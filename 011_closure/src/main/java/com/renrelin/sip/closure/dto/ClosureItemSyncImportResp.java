/*
 * Result of a synchronous closure-item import: the parsed template rows, the per-row errors, and
 * the success and failure counts.
 */
package com.renrelin.sip.closure.dto;

import com.renrelin.sip.closure.vo.ClosureItemImportTemplateVO;
import com.renrelin.sip.common.dto.SyncImportErrorResp;

import java.util.List;

import lombok.Data;

/**
 * 结案明细导入结果
 */
@Data
public class ClosureItemSyncImportResp {

    private List<ClosureItemImportTemplateVO> dataList;

    private List<SyncImportErrorResp> errorList;

    /**
     * Both counts are primitive ints, so they start at 0.
     */
    private int successNum;

    private int failNum;
}
