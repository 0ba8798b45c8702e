/*
 * Declares a single executor bean registered under both threadPoolTaskExecutor and taskExecutor,
 * for asynchronous work in this service.
 */
package com.renrelin.sip.tpm.guideline.infrastructure.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 线程池配置：规则自动失效的异步刷新（AsyncStatusUpdater）与 @Async 任务使用
 */
@Configuration
public class ThreadPoolConfig {

    @Bean(name = {"threadPoolTaskExecutor", "taskExecutor"})
    public ThreadPoolTaskExecutor threadPoolTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Four threads handle tasks until 200 are queued; only then does the pool grow towards 8.
        // With 8 busy and a full queue, further submissions are rejected.
        executor.setCorePoolSize(4);
        executor.setMaxPoolSize(8);
        executor.setQueueCapacity(200);
        executor.setThreadNamePrefix("guideline-async-");
        // Builds the underlying pool now, so the bean can take tasks as soon as it is returned.
        executor.initialize();
        return executor;
    }
}
