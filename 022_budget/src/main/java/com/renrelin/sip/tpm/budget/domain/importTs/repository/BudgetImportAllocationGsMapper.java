/*
 * Declares the MyBatis operations for BudgetImportAllocationGs rows on top of those inherited from
 * MyBaseMapper. Rows are inserted in bulk and deleted per allocationId. They are read back as
 * entities or as BudgetAvailableVO, keyed by allocation, GS ids, dimension ids or a query DTO.
 */
package com.renrelin.sip.tpm.budget.domain.importTs.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.budget.domain.importTs.entity.BudgetImportAllocationGs;
import com.renrelin.sip.tpm.budget.dto.AllocationImportDTO;
import com.renrelin.sip.tpm.budget.dto.query.BudgetImportDataQueryDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface BudgetImportAllocationGsMapper extends MyBaseMapper<BudgetImportAllocationGs> {

    /**
     * 批量保存
     *
     * @param list
     * @return
     */
    int batchInsert(@Param(value = "list") List<BudgetImportAllocationGs> list);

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

    List<BudgetAvailableVO> selectImportDataByGsIds(List<Long> gsId);

    List<BudgetAvailableVO> selectImportDataByAllocationId(@Param(value = "allocationId") Long allocationId);

    /**
     * 根据预算年度ID获得列表数据
     *
     * @param allocationId
     * @return
     */
    List<BudgetImportAllocationGs> queryListByAllocationId(Long allocationId);

    List<Long> queryAllocationDimensionIds(List<Long> dimensionId);

    /**
     * Returns the same BudgetAvailableVO shape as selectImportData. It is driven by a
     * BudgetImportDataQueryDTO bound as dto instead of an AllocationImportDTO plus a parent flag.
     */
    List<BudgetAvailableVO> selectImportDataView(@Param(value = "dto") BudgetImportDataQueryDTO dto);
}
