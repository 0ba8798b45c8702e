/*
 * Declares storage and lookup of ContractCalculationGap records: batch insert from DTOs, a
 * filtered listing, two Boolean-returning checks for a changed contract or related customer list,
 * and deletion by ids.
 */
package com.renrelin.sip.contract.domain.contract.service;

import com.renrelin.sip.contract.domain.contract.entity.ContractCalculationGap;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.dto.ContractCalculationGapDTO;

import java.util.Collection;
import java.util.List;

/**
 * 合同计算差异服务
 */
public interface ContractCalculationGapService {

    Boolean insertBatch(List<ContractCalculationGapDTO> list);

    List<ContractCalculationGap> getList(ContractCalculationGapDTO dto);

    Boolean termChangeCompare(ContractInfo contractInfo);

    Boolean relatedCustomersChange(List<String> relatedCustomers);

    void deleteCalculatedGap(Collection<Long> ids);
}
