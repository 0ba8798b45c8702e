/*
 * Declares the accrual operations closure relies on. Four methods map a ContractClosureInfoQuery
 * to ContractClosureInfoVO rows, and one does so for a list of ContractSelectInfoDto selections.
 * One returns a ContractAccrualDetail for a sold-to name and year-month, and two reduce a query to
 * a single BigDecimal total.
 */
package com.renrelin.sip.contract.domain.contract.service;

import com.renrelin.sip.closure.dto.ContractSelectInfoDto;
import com.renrelin.sip.closure.dto.query.ContractClosureInfoQuery;
import com.renrelin.sip.closure.vo.ContractClosureInfoVO;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrualDetail;

import java.math.BigDecimal;
import java.util.List;

/**
 * 合同计提服务
 */
public interface ContractAccrualService {

    List<ContractClosureInfoVO> closurePageList(ContractClosureInfoQuery query);

    List<ContractClosureInfoVO> closureSKuPageList(ContractClosureInfoQuery query);

    List<ContractClosureInfoVO> closureList(ContractClosureInfoQuery query);

    List<ContractClosureInfoVO> closureSkuList(ContractClosureInfoQuery query);

    List<ContractClosureInfoVO> queryClosureListBySelectInfo(List<ContractSelectInfoDto> selectInfos);

    /**
     * The sold-to party is given by name, not code, and the year-month is an Integer.
     */
    ContractAccrualDetail queryAccrualDetail(String soldToName, Integer yearMonth);

    BigDecimal skuTotalTs(ContractClosureInfoQuery query);

    BigDecimal closureTotalTs(ContractClosureInfoQuery query);
}
