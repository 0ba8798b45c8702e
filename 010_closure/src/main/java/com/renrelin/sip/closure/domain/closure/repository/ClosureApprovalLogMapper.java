/*
 * Updates accrual status, either from one accrual DTO or by setting one status on a list of keys;
 * it extends no base mapper.
 */
package com.renrelin.sip.closure.domain.closure.repository;

import com.renrelin.sip.closure.dto.ContractAccrualDto;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ClosureApprovalLogMapper {
    void updateAccrualStatus(@Param("accrualUpdateDto") ContractAccrualDto accrualUpdateDto);
    int updateAccrualStatusByKeyList(@Param("keyList") List<String> key, @Param("status") String status);
}
