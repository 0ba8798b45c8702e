/*
 * Registers the base data-support service as a Spring bean from this package; it declares no
 * members, so every method is inherited.
 */
package com.renrelin.sip.budget.application.bu3307;

import com.renrelin.sip.tpm.budget.application.Impl.BudgetDataSupportApiServiceImpl;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class Bu3307BudgetDataSupportApiServiceImpl extends BudgetDataSupportApiServiceImpl {
}
