/*
 * Declares the rebate indicator operations. It covers paged search, create-or-update returning the
 * saved detail, delete and enable by id, and lookups that supply option data or pair indicators
 * with rebate models.
 */
package com.renrelin.sip.contract.domain.contract.service;

import com.renrelin.sip.contract.dto.RebateIndicatorsDTO;
import com.renrelin.sip.contract.dto.query.RebateIndicatorsQueryDTO;
import com.renrelin.sip.contract.vo.RebateIndicatorsAndModelVO;
import com.renrelin.sip.contract.vo.RebateIndicatorsDetailVO;
import com.renrelin.sip.contract.vo.RebateIndicatorsVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

/**
 * 返利指标服务
 */
public interface RebateIndicatorsService {

    PageResult<RebateIndicatorsVO> pageList(RebateIndicatorsQueryDTO dto);

    RebateIndicatorsDetailVO saveOrUpdate(RebateIndicatorsDTO dto);

    Boolean delete(Long id);

    List<CommonVO> getRebateIndicatorsData();

    /**
     * Filters by a list of business zone ids together with a single expense type code.
     */
    List<RebateIndicatorsAndModelVO> getRebateIndicatorsAndRebateModelData(List<Long> businessZoneId, String expenseTypeCode);

    RebateIndicatorsDetailVO detail(Long id);

    /**
     * The status is passed as a string code alongside the record id.
     */
    Boolean isEnable(String status, Long id);
}
