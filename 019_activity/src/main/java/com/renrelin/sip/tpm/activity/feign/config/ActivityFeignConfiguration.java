/*
 * Registers the Feign clients in the client package and wraps the generated ActivityClient in an
 * ActivityClientApiImpl, which is exposed as the ActivityClientApi bean so callers depend on the
 * API interface.
 */
package com.renrelin.sip.tpm.activity.feign.config;

import com.renrelin.sip.tpm.activity.feign.api.ActivityClientApi;
import com.renrelin.sip.tpm.activity.feign.api.ActivityClientApiImpl;
import com.renrelin.sip.tpm.activity.feign.client.ActivityClient;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Active unless sip.activity-feign.enabled has a value other than true; a missing property counts
 * as enabled.
 */
@ConditionalOnProperty(prefix = "sip.activity-feign", name = "enabled", havingValue = "true", matchIfMissing = true)
@Configuration
@EnableFeignClients(basePackages = "com.renrelin.sip.tpm.activity.feign.client")
public class ActivityFeignConfiguration {

    @Bean
    public ActivityClientApi activityClientApi(ActivityClient activityClient) {
        return new ActivityClientApiImpl(activityClient);
    }
}
