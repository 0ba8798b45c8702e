/*
 * Provides the shared executor for the service's background work. Tasks first go to four core
 * threads. Further tasks wait in a queue of up to 200, and only a full queue starts extra threads,
 * up to eight. A task that arrives when eight threads are busy and the queue is full is rejected.
 */
package com.renrelin.sip.tpm.activity.infrastructure.config;

import com.alibaba.ttl.TtlRunnable;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 线程池配置：批量导入、明细策略、项目操作日志写入与 @Async 任务（活动预警刷新）使用；
 * 任务经 TTL 装饰，执行线程带提交线程的 ServiceContext（用户、业务单元），调用其他服务时随请求头传递
 */
@Configuration
public class ThreadPoolConfig {

    @Bean(name = {"threadPoolTaskExecutor", "taskExecutor"})
    public ThreadPoolTaskExecutor threadPoolTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(4);
        executor.setMaxPoolSize(8);
        executor.setQueueCapacity(200);
        executor.setThreadNamePrefix("activity-async-");
        executor.setTaskDecorator(TtlRunnable::get);
        executor.initialize();
        return executor;
    }
}
