/*
 * Builds a bounded thread pool bean named externalApiLogExecutor, sized from the executor section
 * of ExternalApiLogProperties. Each submitted task is wrapped so TransmittableThreadLocal values
 * from the submitting thread are visible while it runs on a pool thread. When both the threads and
 * the queue are full, the task is dropped and only a warning is logged.
 */
package com.renrelin.sip.config;

import com.alibaba.ttl.TtlRunnable;

import jakarta.annotation.Resource;

import java.util.Objects;
import java.util.concurrent.Executor;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskDecorator;
import org.springframework.lang.NonNull;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 外部接口日志线程池配置
 */
@Configuration
@Slf4j
public class ExternalApiLogAsyncConfig {

    @Resource
    private ExternalApiLogProperties externalApiLogProperties;

    @Bean(name = "externalApiLogExecutor")
    public Executor externalApiLogExecutor() {
        ExternalApiLogProperties.ExecutorProperties executorProperties = externalApiLogProperties.getExecutor();
        // If the executor section is bound as null, the pool falls back to the ExecutorProperties
        // defaults: 2 core, 4 max, a queue of 1000 and a 300 second keep-alive.
        if (executorProperties == null) {
            executorProperties = new ExternalApiLogProperties.ExecutorProperties();
        }
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(executorProperties.getCorePoolSize());
        executor.setMaxPoolSize(executorProperties.getMaxPoolSize());
        executor.setQueueCapacity(executorProperties.getQueueCapacity());
        executor.setKeepAliveSeconds(executorProperties.getKeepAliveSeconds());
        executor.setThreadNamePrefix("external-api-log-");
        executor.setTaskDecorator(new TtlTaskDecorator());
        // This replaces the default abort policy, so a rejected task is never run and the
        // submitter gets no exception.
        executor.setRejectedExecutionHandler((r, e) -> log.warn("外部接口日志队列已满，丢弃本次日志"));
        executor.initialize();
        return executor;
    }

    /**
     * TtlRunnable captures the TransmittableThreadLocal values at submit time and restores them
     * around the run on the pool thread.
     */
    private static class TtlTaskDecorator implements TaskDecorator {
        @NonNull
        @Override
        public Runnable decorate(@NonNull Runnable runnable) {
            return Objects.requireNonNull(TtlRunnable.get(runnable));
        }
    }
}
