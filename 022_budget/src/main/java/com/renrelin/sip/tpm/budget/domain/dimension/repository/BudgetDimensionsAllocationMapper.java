/*
 * Declares the MyBatis data-access methods for budget allocation dimension records, on top of the
 * generic entity operations inherited from MyBaseMapper. Callers can bulk-insert records, look
 * them up by id list or by a list of sample records, query by budget year and template code, build
 * the allocation report, and list selector values. No method has a body. Each call runs the
 * statement MyBatis maps to that method name, and that statement refers to the arguments by their
 * @Param names.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsAllocation;
import com.renrelin.sip.tpm.budget.dto.BudgetAllocationByExpenseTypeQueryDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionsDataDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetReportDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetReportVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSelectorVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface BudgetDimensionsAllocationMapper extends MyBaseMapper<BudgetDimensionsAllocation> {

    /**
     * Accepts a list of any subtype of BudgetDimensionsAllocation. The statement sees that list
     * under the name "list".
     */
    void batchInsert(@Param("list") List<? extends BudgetDimensionsAllocation> dimensionsAllocationList);

    List<BudgetDimensionsAllocation> selectListWithExtraJsonByIds(@Param("dimensionIds") List<Long> dimensionIds);

    /**
     * Takes a list of allocation records to match against, under the name "list". It is declared
     * alongside a Simple variant that has the same signature.
     */
    List<BudgetDimensionsAllocation> getBudgetDimensionsAllocation(@Param("list") List<? extends BudgetDimensionsAllocation> allocationList);

    List<BudgetDimensionsAllocation> getBudgetDimensionsAllocationSimple(@Param("list") List<? extends BudgetDimensionsAllocation> allocationList);

    List<BudgetDimensionsAllocation> selectAllocationDimensionByExpenseType(@Param("dto") BudgetAllocationByExpenseTypeQueryDTO queryDTO);

    /**
     * 根据年份和 模板获取维度信息
     */
    List<BudgetDimensionsAllocation> getBudgetDimensionsByYearAndTemplateCode(
            @Param("budgetYear") String budgetYear,
            @Param("templateCode") String templateCode);

    /**
     * Receives the same BudgetReportDTO under "dto" as selectAllocationReportCount. A caller can
     * therefore fetch the report rows and their total from a single set of filters.
     */
    List<BudgetReportVO> selectAllocationReportList(@Param("dto") BudgetReportDTO reportDto);

    Long selectAllocationReportCount(@Param("dto") BudgetReportDTO reportDto);

    List<BudgetSelectorVO> getAllocationDimensionField(@Param("dto") BudgetDimensionsDataDTO dto);
}
