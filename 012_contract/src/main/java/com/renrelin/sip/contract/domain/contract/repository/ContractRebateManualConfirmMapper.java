/*
 * Extends MyBaseMapper for ContractRebateManualConfirm with lookups by key list, by month range
 * and term codes, and by condition maps. It also adds a paged query, batch insert and update, and
 * a completion flag update by id. The paged query binds its filter as dto rather than query.
 * Months travel as Integer values, such as minMonth and yearMonth.
 */
package com.renrelin.sip.contract.domain.contract.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.contract.entity.ContractRebateManualConfirm;
import com.renrelin.sip.contract.dto.query.ContractRebateManualConfirmQueryDTO;
import com.renrelin.sip.contract.vo.ContractRebateManualConfirmInfoVO;
import com.renrelin.sip.contract.vo.RebateManualConfirmAppendVO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface ContractRebateManualConfirmMapper extends MyBaseMapper<ContractRebateManualConfirm> {
    /**
     * Fetches rows for the string keys bound as keys. The result is empty rather than null when no
     * key matches.
     */
    List<ContractRebateManualConfirm> selectListByKeys(@Param("keys") List<String> keysList);

    /**
     * The void return means the number of inserted rows is not reported back to the caller.
     */
    void batchInsertRebateManualConfirm(@Param("list") List<ContractRebateManualConfirm> newRebateManualConfirmList);

    /**
     * 根据条件分页查询
     *
     * @param page
     * @param query
     * @return
     */
    IPage<ContractRebateManualConfirmInfoVO> selectPageList(@Param("page") Page<ContractRebateManualConfirmInfoVO> page, @Param("dto") ContractRebateManualConfirmQueryDTO query);

    /**
     * 查询人工确认数据
     *
     * @param minMonth
     * @param yearMonth
     * @param termCodes
     * @return
     */
    List<ContractRebateManualConfirm> selectManualConfirmList(@Param("minMonth") Integer minMonth, @Param("yearMonth") Integer yearMonth, @Param("termCodes") List<String> termCodes);

    /**
     * 根据时间范围查询不超过两个月的实际返利数据明细
     *
     * @return
     */
    List<ContractRebateManualConfirm> selectAccrualDataRange();

    /**
     * Marks the rows with the given ids and returns the Integer count of rows MyBatis reports as
     * updated.
     */
    Integer updateActualIsCompleteByIds(@Param("ids") List<Long> idList);

    /**
     * Each map's entries are reachable in the statement by key. The keys a caller puts into the
     * maps must therefore match the names the statement reads.
     */
    List<ContractRebateManualConfirm> selectListByConditions(@Param("conditionList") List<Map<String, Object>> conditionList);

    /**
     * Updates the rows in the list bound as list and reports no count back.
     */
    void updateBatchById(@Param("list") List<ContractRebateManualConfirm> updateList);

    /**
     * 根据账期code查询人工确认数据
     * @param termCodes
     * @return
     */
    List<RebateManualConfirmAppendVO> selectManualConfirmData(@Param("termCodes") List<String> termCodes);
}
