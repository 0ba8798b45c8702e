/*
 * Defines a bounded, named executor for running detail-fill tasks in parallel. Each submitted task
 * is wrapped so the submitting thread's TransmittableThreadLocal values are visible on the worker
 * thread. Other beans select this executor by the public name constant.
 */
package com.renrelin.sip.tpm.activity.infrastructure.config;

import com.alibaba.ttl.TtlRunnable;

import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskDecorator;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 通用活动线程池配置，为详情数据补全提供并行执行能力。
 */
@Configuration
public class CommonActivityThreadPoolConfig {

    /**
     * 通用活动详情补全线程池 Bean 名称。
     */
    public static final String COMMON_ACTIVITY_DETAIL_FILL_TASK_EXECUTOR = "commonActivityDetailFillTaskExecutor";

    /**
     * ThreadPoolExecutor adds threads beyond the 4 core threads only when the 200-slot queue is
     * full. So 12 running tasks plus 200 queued is the pool's limit, and the 213th concurrent task
     * runs under the rejection policy.
     */
    private static final int CORE_POOL_SIZE = 4;

    private static final int MAX_POOL_SIZE = 12;

    private static final int QUEUE_CAPACITY = 200;

    /**
     * Threads above the core count exit after 300 idle seconds.
     */
    private static final int KEEP_ALIVE_SECONDS = 300;

    /**
     * 创建通用活动详情补全线程池，队列满时由调用线程执行任务。
     *
     * @return 详情补全线程池
     */
    @Bean(name = COMMON_ACTIVITY_DETAIL_FILL_TASK_EXECUTOR)
    public ThreadPoolTaskExecutor commonActivityDetailFillTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(CORE_POOL_SIZE);
        executor.setMaxPoolSize(MAX_POOL_SIZE);
        executor.setQueueCapacity(QUEUE_CAPACITY);
        executor.setKeepAliveSeconds(KEEP_ALIVE_SECONDS);
        executor.setThreadNamePrefix("common-activity-detail-fill-");
        // When both queue and pool are full, the submitting thread runs the task itself. This
        // slows submission instead of throwing a rejection exception.
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        // On shutdown, the executor waits for queued and running tasks to complete.
        executor.setWaitForTasksToCompleteOnShutdown(true);
        executor.setTaskDecorator(new TtlTaskDecorator());
        // Calling initialize here creates the underlying pool, so the executor is usable as soon
        // as it is returned.
        executor.initialize();
        return executor;
    }

    /**
     * 通过 TTL 装饰任务，将提交线程的 TransmittableThreadLocal 上下文传递到执行线程。
     */
    private static class TtlTaskDecorator implements TaskDecorator {

        /**
         * 装饰补全任务。
         *
         * @param runnable 原始补全任务
         * @return TTL 装饰任务
         */
        @Override
        public Runnable decorate(Runnable runnable) {
            // TtlRunnable.get captures the submitter's TTL values at submission time and returns
            // null only for a null task. requireNonNull therefore fails right away instead of
            // passing a null task to the pool.
            return Objects.requireNonNull(TtlRunnable.get(runnable));
        }
    }
}
