/*
 * Thin application-layer entry point for budget occupation. Both methods pass the submitted rows
 * straight to BudgetOccupyService: one occupies budget and the other reads the available amounts
 * used for control checks. Neither adds validation or a transaction of its own.
 */
package com.renrelin.sip.tpm.budget.application.Impl;

import com.renrelin.sip.tpm.budget.application.BudgetOccupyApiService;
import com.renrelin.sip.tpm.budget.domain.occupy.service.BudgetOccupyService;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsControlVerifyVO;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * @Description 预算占用
 */
@Service
public class BudgetOccupyApiServiceImpl implements BudgetOccupyApiService {

    @Resource
    private BudgetOccupyService budgetOccupyService;

    @Override
    public Boolean occupy(List<BudgetOccupyTsDTO> dataList) {
        return budgetOccupyService.occupy(dataList);
    }

    @Override
    public List<BudgetAvailableTsControlVerifyVO> getAvailableTs(List<BudgetOccupyTsDTO> dataList) {
        return budgetOccupyService.getAvailableTs(dataList);
    }
}
