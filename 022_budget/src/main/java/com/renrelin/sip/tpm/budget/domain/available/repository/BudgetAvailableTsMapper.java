/*
 * Declares the MyBatis data access for BudgetAvailableTs rows. It covers batch insert, freezing
 * and unfreezing of allocation rows, and lookups by control dimension ids, allocation dimension
 * ids, time, year, hierarchy code and template. It also has paged control-list, import and history
 * queries that return view objects. MyBatis binds each method to a mapped statement of the same
 * name, and each @Param value is the name that statement reads the argument by. Generic operations
 * come from MyBaseMapper, which is typed on BudgetAvailableTs.
 */
package com.renrelin.sip.tpm.budget.domain.available.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.annotations.IgnoreBuInterceptor;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.budget.domain.available.entity.BudgetAvailableTs;
import com.renrelin.sip.tpm.budget.dto.AvailableTsHisDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetControlListQueryDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionPairQueryDTO;
import com.renrelin.sip.tpm.budget.dto.query.BudgetImportDataQueryDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsHisVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsProcessVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableVO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlKeyVO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlListVO;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionPairVO;

import java.math.BigDecimal;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface BudgetAvailableTsMapper extends MyBaseMapper<BudgetAvailableTs> {

    /**
     * Saves the whole list in one call. The int result is the affected-row count that MyBatis
     * reports for the statement.
     */
    int batchSave(List<BudgetAvailableTs> budgetAvailableTsList);


    /**
     * 按预算年度和层级编码查询部门
     */
    List<String> selectDeptByBudgetYearAndHierarchyCodes(
            @Param("budgetYears") List<String> budgetYears,
            @Param("hierarchyCodes") List<String> hierarchyCodes);

    /**
     * 冻结分摊
     */
    int freezeData(@Param("allocationDimensionIds") List<Long> allocationDimensionIds, @Param("freeze") Boolean freeze, @Param("freezeBusinessId") Long freezeBusinessId);


    /**
     * 解冻分摊
     */
    int unFreezeData(@Param("allocationDimensionIds") List<Long> allocationDimensionIds, @Param("freeze") Boolean freeze, @Param("freezeBusinessId")  Long freezeBusinessId);

    /**
     * The control keys are bound as controlKeyList, and matches come back as BudgetControlKeyVO
     * rows.
     */
    List<BudgetControlKeyVO> selectActivityByOverBudget(@Param("controlKeyList") List<String> controlKeyList);

    /**
     * This is one of three methods in this mapper marked IgnoreBuInterceptor; the other two are
     * selectAvailableTs and queryDimensionPairList. The page argument carries the paging input,
     * and the result is returned as an IPage of BudgetControlListVO.
     */
    @IgnoreBuInterceptor
    IPage<BudgetControlListVO> getAvailableTsListWithOutTimeForPage(@Param("page") Page<BudgetControlListVO> page,
                                                                    @Param("dto") BudgetControlListQueryDTO queryDTO);


    /**
     * Filters on two lists at once: control dimension ids and time values, where the time values
     * are strings.
     */
    List<BudgetAvailableTs> getAvailableTsList(@Param("controlDimensionIdList") List<Long> controlDimensionIdList, @Param("timeList") List<String> timeList);

    List<BudgetAvailableTs> queryByAllocationDimensionIds(List<Long> collect);

    /**
     * flushAway and hierarchyCode are passed together with the business id to narrow the imported
     * rows returned.
     */
    List<BudgetAvailableVO> selectImportData(@Param("businessId") Long businessId, @Param("flushAway") Boolean flushAway, @Param("hierarchyCode") String hierarchyCode);

    /**
     * Takes control dimension ids plus a separate list of allocation dimension ids, which the
     * statement receives as allocationDimensionIds.
     */
    List<BudgetAvailableTs> queryByControlDimensionIdsAndFilterAllocationDimensionIds(@Param("controlDimensionIds") List<Long> controlDimensionIds,
                                                                                      @Param("allocationDimensionIds") List<Long> allocationDimensionIds);

    @IgnoreBuInterceptor
    IPage<BudgetAvailableVO> selectAvailableTs(@Param("page") Page<BudgetAvailableVO> page, @Param("dto") BudgetImportDataQueryDTO queryDTO);

    /**
     * The caller passes a value bound as sql, alongside the template code, the budget year and the
     * allocation dimension ids.
     */
    List<BudgetAvailableTs> getAvailableTsListByHierarchyCode(@Param("sql") String sql, @Param("budgetTemplateCode") String budgetTemplateCode, @Param("budgetYear") String budgetYear, @Param("tsAllocationDimensionIds")  List<Long> tsAllocationDimensionIds);

    /**
     * The year-month is passed as a string, and buBitmap is passed explicitly as a Long parameter.
     */
    List<BudgetAvailableTs> queryListByYearMonth(@Param("yearMonth") String yearMonth, @Param("buBitmap") Long buBitmap);

    /**
     * Returns a single BigDecimal for one control dimension id rather than entity rows.
     */
    BigDecimal selectAvailableTsByControlDimensionId(Long controlDimensionId);

    List<BudgetAvailableTs> selectAvailableTsByControlDimensionIds(List<Long> controlDimensionIds);

    List<Long> getAllocationDimensionIdListByControlDimensionIds(List<Long> controlDimensionIds);

    @IgnoreBuInterceptor
    List<BudgetDimensionPairVO> queryDimensionPairList(@Param("dto") BudgetDimensionPairQueryDTO queryDTO);

    /**
     * The page argument is bound under the name BudgetAvailableTsHisVO, and the filters are bound
     * as params.
     */
    Page<BudgetAvailableTsHisVO> availableTsHisList(@Param("BudgetAvailableTsHisVO") Page<Object> page, @Param("params") AvailableTsHisDTO params);

    /**
     * Uses the same AvailableTsHisDTO filters as the paged history list but returns a single
     * totals row.
     */
    BudgetAvailableTsHisVO availableTsHisTotalAmount(@Param("params") AvailableTsHisDTO params);

    Page<BudgetAvailableTsProcessVO> availableTsProcessList(@Param("BudgetAvailableTsProcessVO") Page<Object> page, @Param("params") AvailableTsHisDTO params);




    /**
     * Takes the same control dimension id list as selectAvailableTsByControlDimensionIds.
     */
    List<BudgetAvailableTs> selectAvailableTsByControlDimensionIdsGroupByAllocationTime(List<Long> controlDimensionIds);

    /**
     * Scoped by budget year, budget template and hierarchy code, and returns nothing.
     */
    void unFreezeOther(@Param("budgetYear") String budgetYear,@Param("budgetTemplate") String budgetTemplate,@Param("hierarchyCode") String hierarchyCode);
}
