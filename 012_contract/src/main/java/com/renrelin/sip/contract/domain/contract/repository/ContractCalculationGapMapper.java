/*
 * Adds a batch insert for ContractCalculationGap rows to the base mapper. It binds the list as
 * list and returns an int row count.
 */
package com.renrelin.sip.contract.domain.contract.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.contract.entity.ContractCalculationGap;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ContractCalculationGapMapper extends MyBaseMapper<ContractCalculationGap> {
    int batchInsertContractCalculationGap(@Param("list")List<ContractCalculationGap> list);
}
