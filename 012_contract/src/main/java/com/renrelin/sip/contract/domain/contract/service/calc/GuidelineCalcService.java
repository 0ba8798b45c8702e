/*
 * Declares guideline rebate calculation. One call runs it for a contract code and month, and the
 * other computes accruals for already filtered terms in a single month.
 */
package com.renrelin.sip.contract.domain.contract.service.calc;

import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.dto.ContractExpenseCalcDto;

import java.util.List;

/**
 * 指引返利计算
 */
public interface GuidelineCalcService {

    Boolean guidelineCalc(String kacCode, Integer yearMonth);

    List<ContractAccrual> guidelineCalcBySingleMonth(List<ContractExpenseCalcDto> termList, Integer yearMonth);
}
