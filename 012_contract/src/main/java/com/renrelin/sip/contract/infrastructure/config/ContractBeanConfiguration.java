/*
 * Registers ContractClientApiImpl as the primary ContractClientApi bean. Injection by that
 * interface type therefore gets this in-process implementation backed by ContractService.
 */
package com.renrelin.sip.contract.infrastructure.config;

import com.renrelin.sip.contract.application.client.impl.ContractClientApiImpl;
import com.renrelin.sip.contract.domain.contract.service.ContractService;
import com.renrelin.sip.contract.feign.api.ContractClientApi;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
public class ContractBeanConfiguration {

    /**
     * 合同client
     * @param contractService contractService
     * @return 合同client
     */
    @Primary
    @Bean
    public ContractClientApi contractClientApi(ContractService contractService){
        // Spring passes the ContractService bean in as a method argument, so it must exist before
        // this client can be built.
        return new ContractClientApiImpl(contractService);
    }

}
