/*
 * Builds the operation-log beans only when sys-log.enabled equals "true", enabling Feign clients
 * in the client package and importing SysLogProperties. The log service gets the properties, the
 * Feign client and the mapper. The aspect gets that service, a file service and the scheduled
 * executor.
 */
package com.renrelin.sip.config;

import com.renrelin.sip.aspect.SysLogAspect;
import com.renrelin.sip.client.SysLogClient;
import com.renrelin.sip.repository.SysOperLogMapper;
import com.renrelin.sip.service.FileService;
import com.renrelin.sip.service.SysOperLogService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * If the property is absent or holds any other value, none of the beans declared below are
 * registered.
 */
@Configuration
@ConditionalOnProperty(prefix = "sys-log", name = "enabled", havingValue = "true")
@EnableFeignClients(basePackages = "com.renrelin.sip.client")
@Import(SysLogProperties.class)
public class SysLogConfig {

    @Bean
    public SysLogAspect sysLogAspect(FileService fileService, SysOperLogService logService, ScheduledExecutorService scheduledExecutorService) {
        return new SysLogAspect(fileService, logService, scheduledExecutorService);
    }

    /**
     * Pool the aspect saves logs on and schedules the daily table creation with; Spring calls its
     * shutdown() when the context closes.
     */
    @Bean
    @ConditionalOnMissingBean
    public ScheduledExecutorService scheduledExecutorService() {
        // Two core threads; when another ScheduledExecutorService bean already exists, this method
        // is skipped and that bean is injected into the aspect instead.
        return Executors.newScheduledThreadPool(2);
    }

    @Bean
    public SysOperLogService sysLogService(SysLogProperties sysLogProperties, SysLogClient sysLogClient, SysOperLogMapper sysOperLogMapper) {
        return new SysOperLogService(sysLogProperties, sysLogClient, sysOperLogMapper);
    }
}
