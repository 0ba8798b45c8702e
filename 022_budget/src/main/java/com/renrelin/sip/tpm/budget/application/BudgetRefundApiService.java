/*
 * Declares an export driven by BudgetRefundExportDTO that returns nothing, plus three filter
 * lookups. Years and dimensions come back as CommonVO lists and the hierarchy as CommonTree nodes.
 * Only dimension is narrowed, by a budget year string.
 */
package com.renrelin.sip.tpm.budget.application;

import com.renrelin.sip.dataCenter.vo.CommonTree;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.tpm.budget.dto.BudgetRefundExportDTO;

import java.util.List;

public interface BudgetRefundApiService {
    /**
     * Returns void, so its output reaches the caller only through side effects of the
     * implementation.
     */
    void export(BudgetRefundExportDTO budgetRefundExportVO);

    /**
     * 使用退款明细的数据
     *
     * @return 年
     */
    List<CommonVO> year();

    /**
     * 使用退款明细的数据
     *
     * @return 层级数据
     */
    List<CommonTree> hierarchy();

    /**
     * 使用退款明细的数据
     *
     * @return 维度数据
     */
    List<CommonVO> dimension(String budgetYear);
}
