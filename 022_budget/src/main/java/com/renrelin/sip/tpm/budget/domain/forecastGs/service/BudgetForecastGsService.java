package com.renrelin.sip.tpm.budget.domain.forecastGs.service;

import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.budget.domain.forecastGs.entity.BudgetForecastGs;
import com.renrelin.sip.tpm.budget.domain.forecastGs.repository.BudgetForecastGsMapper;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * 预估GS 服务
 */
@Slf4j
@Service
public class BudgetForecastGsService extends MyBaseService<BudgetForecastGsMapper, BudgetForecastGs> {
}
