/*
 * Registers the Feign-backed ContractClientApi: it scans the client package so that a
 * ContractClient proxy exists, then wraps that proxy in ContractClientApiFeignImpl.
 */
package com.renrelin.sip.contract.feign.config;

import com.renrelin.sip.contract.feign.api.ContractClientApi;
import com.renrelin.sip.contract.feign.client.ContractClient;
import com.renrelin.sip.contract.feign.impl.ContractClientApiFeignImpl;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The whole configuration, including the Feign scan, applies when sip.contract-feign.enabled is
 * absent or true; setting it to anything else leaves no ContractClientApi bean from here.
 */
@ConditionalOnProperty(prefix = "sip.contract-feign",name = "enabled",havingValue = "true",matchIfMissing = true)
@Configuration
@EnableFeignClients(basePackages = {"com.renrelin.sip.contract.feign.client"})
public class ContractFeignConfiguration {

    @Bean
    public ContractClientApi contractClientApi(ContractClient contractClient) {
        ContractClientApiFeignImpl contractClientApiFeign = new ContractClientApiFeignImpl(contractClient);
        return contractClientApiFeign;
    }
}
