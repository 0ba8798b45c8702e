/*
 * Registers the base import-allocation service as a Spring bean from this package; it declares no
 * members, so all behaviour is inherited.
 */
package com.renrelin.sip.budget.application.bu3307;

import com.renrelin.sip.tpm.budget.application.Impl.BudgetImportAllocationApiServiceImpl;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class Bu3307BudgetImportAllocationApiServiceImpl extends BudgetImportAllocationApiServiceImpl {
}
