package com.renrelin.sip.tpm.payment.feign.config;

import com.renrelin.sip.tpm.payment.feign.api.PaymentClientApi;
import com.renrelin.sip.tpm.payment.feign.client.PaymentClient;
import com.renrelin.sip.tpm.payment.feign.impl.PaymentClientApiFeignImpl;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Active unless sip.payment-feign.enabled is set to something other than "true"; a missing property
 * counts as enabled. The payment service itself, which has its own PaymentClientApi, turns it off.
 */
@ConditionalOnProperty(prefix = "sip.payment-feign", name = "enabled", havingValue = "true", matchIfMissing = true)
@Configuration
@EnableFeignClients(basePackages = "com.renrelin.sip.tpm.payment.feign.client")
public class PaymentFeignConfiguration {

    /**
     * Callers depend on PaymentClientApi, not on the Feign client and its Result wrapper.
     */
    @Bean
    public PaymentClientApi paymentClientApi(PaymentClient paymentClient) {
        // The PaymentClient proxy comes from the @EnableFeignClients scan above. The condition
        // covers the whole class, so disabling it removes both the scan and this bean.
        return new PaymentClientApiFeignImpl(paymentClient);
    }
}
