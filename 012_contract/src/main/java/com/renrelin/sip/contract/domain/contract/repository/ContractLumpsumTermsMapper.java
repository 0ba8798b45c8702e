/*
 * Adds one batch save for ContractLumpsumTerms to the base mapper. Its single unnamed list
 * argument is exposed to the statement as list.
 */
package com.renrelin.sip.contract.domain.contract.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.contract.entity.ContractLumpsumTerms;

import java.util.List;

public interface ContractLumpsumTermsMapper extends MyBaseMapper<ContractLumpsumTerms> {
    void batchSave(List<ContractLumpsumTerms> contractLumpsumTermsList);
}
