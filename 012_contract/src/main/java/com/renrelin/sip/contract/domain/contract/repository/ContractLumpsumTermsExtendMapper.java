/*
 * Adds a batch save and a summed amount for ContractLumpsumTermsExtend to the base mapper. Each
 * statement reads its arguments under the names given.
 */
package com.renrelin.sip.contract.domain.contract.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.contract.entity.ContractLumpsumTermsExtend;

import java.math.BigDecimal;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ContractLumpsumTermsExtendMapper extends MyBaseMapper<ContractLumpsumTermsExtend> {
    void batchSave(List<ContractLumpsumTermsExtend> contractLumpsumTermsExtendList);

    /**
     * The BigDecimal is null when the statement yields no value, so callers must guard against it
     * before doing arithmetic.
     */
    BigDecimal sumAmount(@Param("termsCode") String termsCode, @Param("soldToCode") String soldToCode, @Param("deductionFrequency") String deductionFrequency,
                         @Param("statusList")List<String> contractStatusList, @Param("yearMonthList")List<Integer> yearMonthList);
}
