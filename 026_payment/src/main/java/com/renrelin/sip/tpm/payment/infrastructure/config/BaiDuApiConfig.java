/*
 * Binds the keys under docking-config.baidu-api onto these fields through Spring Boot property
 * binding, with Lombok generating the accessors.
 */
package com.renrelin.sip.tpm.payment.infrastructure.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "docking-config.baidu-api")
@Data
public class BaiDuApiConfig {

    private String tokenUrl;

    private String vatUrl;

    private String vatInvoiceUrl;

    private String grantType;

    private String apiKey;

    private String secretKey;

    /**
     * A Boolean wrapper, so it stays null rather than false when the key is not configured.
     */
    private Boolean isManualInputVerification;
}
