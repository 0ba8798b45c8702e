/*
 * Adds a batch insert and a batch update by id for ContractRebateManualConfirmDetail, each binding
 * its list as list.
 */
package com.renrelin.sip.contract.domain.contract.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.contract.entity.ContractRebateManualConfirmDetail;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ContractRebateManualConfirmDetailMapper extends MyBaseMapper<ContractRebateManualConfirmDetail> {
    int batchInsertRebateManualConfirmDetail(@Param("list") List<ContractRebateManualConfirmDetail> list);

    /**
     * Returns nothing, so a caller cannot see how many rows the batch update changed.
     */
    void updateBatchById(@Param("list") List<ContractRebateManualConfirmDetail> list);
}
