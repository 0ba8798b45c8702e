/*
 * Declares the MyBatis operations for BudgetImportAllocationTs rows, extending MyBaseMapper with
 * bulk insert, deletion by allocationId and reads into BudgetAvailableVO or BudgetSelectorVO. The
 * import data view and the option lists for owners, series, channels and expense types all take
 * one BudgetImportDataQueryDTO bound as dto. A caller can therefore drive the table and its
 * dropdowns from a single filter object. Other methods resolve dimension ids from allocation ids,
 * optionally narrowed by time strings or hierarchy codes.
 */
package com.renrelin.sip.tpm.budget.domain.importTs.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.budget.domain.importTs.entity.BudgetImportAllocationTs;
import com.renrelin.sip.tpm.budget.dto.AllocationImportDTO;
import com.renrelin.sip.tpm.budget.dto.query.BudgetImportDataQueryDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSelectorVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface BudgetImportAllocationTsMapper extends MyBaseMapper<BudgetImportAllocationTs> {

    /**
     * 批量保存
     *
     * @param list
     * @return
     */
    int batchInsert(@Param(value = "list") List<BudgetImportAllocationTs> list);

    /**
     * 通过allocationId批量删除
     *
     * @param allocationId
     * @return
     */
    int deleteByAllocationId(@Param(value = "allocationId") Long allocationId);

    /**
     * 获取导入预算额数据
     *
     * @param dto : allocationId 预算年度, 预算所有者
     * @param isParent : 是否父级
     * @return :
     */
    List<BudgetAvailableVO> selectImportData(@Param(value = "dto") AllocationImportDTO dto, @Param(value = "isParent") Boolean isParent);

    List<BudgetAvailableVO> selectImportDataView(@Param(value = "dto") BudgetImportDataQueryDTO dto);

    /**
     * This method and the three after it share the same dto binding and return BudgetSelectorVO
     * entries for selector options.
     */
    List<BudgetSelectorVO> selectBudgetOwnerOptions(@Param(value = "dto") BudgetImportDataQueryDTO dto);

    List<BudgetSelectorVO> selectSeriesOptions(@Param(value = "dto") BudgetImportDataQueryDTO dto);

    List<BudgetSelectorVO> selectChannelOptions(@Param(value = "dto") BudgetImportDataQueryDTO dto);

    List<BudgetSelectorVO> selectExpenseTypeOptions(@Param(value = "dto") BudgetImportDataQueryDTO dto);

    /**
     * 根据预算年度ID获得列表数据
     *
     * @param allocationId
     * @return
     */
    List<BudgetImportAllocationTs> queryListByAllocationId(Long allocationId);

    /**
     * 获取维度ID
     *
     * @param id 预算年度ID
     * @return :
     */
    List<Long> queryAllocationDimensionIds(List<Long> id);

    List<Long> queryAllocationDimensionIdsAndTimeList(@Param("list") List<Long> id, @Param("timeList") List<String> timeList);

    List<Long> queryAllocationDimensionIdsByAllocationIdAndHierarchyCodes(@Param("allocationIds") List<Long> allocationIds, @Param("hierarchyCodes") List<String> hierarchyCodes);

    /**
     * 获取生效的导入分配Ts
     *
     * @param idList : idList
     * @param budgetOwnerCode : budgetOwnerCode
     * @return :
     */
    Long queryEffectiveImportAllocationTs(@Param(value = "idList") List<Long> idList, @Param(value = "budgetOwnerCode") String budgetOwnerCode);

    List<BudgetImportAllocationTs> getListByAllocationDimensionId(Long allocationDimensionId);
}
