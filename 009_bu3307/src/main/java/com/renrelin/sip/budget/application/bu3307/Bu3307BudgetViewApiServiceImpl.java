/*
 * Registers the base view service as a Spring bean from this package; every method is inherited
 * and none is overridden.
 */
package com.renrelin.sip.budget.application.bu3307;

import com.renrelin.sip.tpm.budget.application.Impl.BudgetViewApiServiceImpl;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class Bu3307BudgetViewApiServiceImpl extends BudgetViewApiServiceImpl {
}
