/*
 * Turns on scanning for the Feign clients in the client package and exposes a BudgetClientApi bean
 * that wraps the generated BudgetClient proxy.
 */
package com.renrelin.sip.tpm.budget.config;

import com.renrelin.sip.tpm.budget.api.BudgetClientApi;
import com.renrelin.sip.tpm.budget.api.BudgetClientApiImpl;
import com.renrelin.sip.tpm.budget.client.BudgetClient;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * When the property is absent, this configuration still loads. Only an explicit value other than
 * true for sip.budget-feign.enabled switches it off.
 */
@ConditionalOnProperty(prefix = "sip.budget-feign", name = "enabled", havingValue = "true", matchIfMissing = true)
@Configuration
@EnableFeignClients(basePackages = "com.renrelin.sip.tpm.budget.client")
public class BudgetFeignConfiguration {
    @Bean
    public BudgetClientApi budgetClientApi(BudgetClient budgetClient) {
        return new BudgetClientApiImpl(budgetClient);
    }
}
