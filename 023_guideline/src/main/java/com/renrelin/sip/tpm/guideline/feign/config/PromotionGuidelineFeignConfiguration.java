/*
 * Enables the guideline Feign client and exposes it through the PromotionGuidelineClientApi
 * adapter bean. The configuration applies when the property sip.guideline-feign.enabled is true or
 * absent. Setting the property to any other value turns it off.
 */
package com.renrelin.sip.tpm.guideline.feign.config;

import com.renrelin.sip.tpm.guideline.feign.api.PromotionGuidelineClientApi;
import com.renrelin.sip.tpm.guideline.feign.api.PromotionGuidelineClientApiImpl;
import com.renrelin.sip.tpm.guideline.feign.client.PromotionGuidelineClient;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableFeignClients(basePackages = "com.renrelin.sip.tpm.guideline.feign.client")
@ConditionalOnProperty(prefix = "sip.guideline-feign", name = "enabled", havingValue = "true", matchIfMissing = true)
public class PromotionGuidelineFeignConfiguration {

    /**
     * Spring injects the Feign proxy created by scanning the client package, so the adapter needs
     * no HTTP setup of its own.
     */
    @Bean
    public PromotionGuidelineClientApi promotionGuidelineClientApi(PromotionGuidelineClient promotionGuidelineClient){
        return new PromotionGuidelineClientApiImpl(promotionGuidelineClient);
    }
}
