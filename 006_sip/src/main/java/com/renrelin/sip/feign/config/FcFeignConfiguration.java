package com.renrelin.sip.feign.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Configuration;

/**
 * description: fc-sever feign配置
 */
@ConditionalOnProperty(prefix = "sip.fc-feign", name = "enabled", havingValue = "true", matchIfMissing = true)
@EnableFeignClients(basePackages = {"com.renrelin.sip.feign.client"})
@Configuration
public class FcFeignConfiguration {
}
