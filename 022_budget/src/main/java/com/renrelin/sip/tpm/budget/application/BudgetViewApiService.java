package com.renrelin.sip.tpm.budget.application;

import com.renrelin.sip.tpm.budget.dto.AvailableTsHisDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetReportDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsHisInfoVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsHisVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsProcessVO;
import com.renrelin.sip.tpm.budget.vo.BudgetReportVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSelectorVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

/**
 * Declares report reads and exports. Allocation and control reports page over BudgetReportDTO, and
 * control reports also get a year-based backup and a version list. Available-budget adjustment
 * history and process lists page over AvailableTsHisDTO. Each export writes to the
 * HttpServletResponse, returns nothing and mirrors a paged query that takes the same DTO.
 */
public interface BudgetViewApiService {
    /**
     * allocationPage and controlPage share BudgetReportDTO and BudgetReportVO, so changing either
     * type affects both reports and their exports.
     */
    PageResult<BudgetReportVO> allocationPage(BudgetReportDTO budgetReportDTO);

    /**
     * 管控报表
     *
     * @param budgetReportDTO  查询条件
     */
    PageResult<BudgetReportVO> controlPage(BudgetReportDTO budgetReportDTO);

    /**
     * 管控报表手工备份
     */
    Boolean controlBackUp(String year);

    /**
     * 管控报表版本
     */
    List<BudgetSelectorVO> controlVersion();

    /**
     * The response is passed in rather than a file returned, so the implementation writes the
     * output to it; counterpart of allocationPage.
     */
    void allocationReportExport(BudgetReportDTO budgetReportDTO, HttpServletResponse httpServletResponse);

    /**
     * Counterpart of controlPage, taking the same BudgetReportDTO.
     */
    void controlReportExport(BudgetReportDTO budgetReportDTO, HttpServletResponse httpServletResponse);

    /**
     * 可用预算调整记录
     */
    PageResult<BudgetAvailableTsHisVO> availableTsHisList(AvailableTsHisDTO availableTsHisDTO);

    /**
     * 可用预算调整记录（合计）
     */
    BudgetAvailableTsHisVO availableTsHisTotalAmount(AvailableTsHisDTO availableTsHisDTO);

    /**
     * 可用预算调整记录（详情）
     */
    List<BudgetAvailableTsHisInfoVO> availableTsHisInfo(Long availableTsHisId);

    /**
     * 可用预算、占用预算、实际执行预算信息
     */
    PageResult<BudgetAvailableTsProcessVO> availableTsProcessList(AvailableTsHisDTO availableTsHisDTO);

    /**
     * 可用预算、占用预算、实际执行预算信息 excel
     */
    void availableTsProcessListExport(AvailableTsHisDTO availableTsHisDTO, HttpServletResponse httpServletResponse);
}
