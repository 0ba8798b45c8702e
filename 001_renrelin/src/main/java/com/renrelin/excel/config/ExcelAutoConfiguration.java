/*
 * Component and mapper scanning pull in the shared import/export beans; the two beans below give
 * other components a fixed Redis topic and a listener container to subscribe on.
 */
package com.renrelin.excel.config;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;

/**
 * 注册导入导出框架: 接口、策略、服务与导入日志mapper, 以及SSE跨实例关闭消息的redis通道
 */
@Configuration
@ComponentScan("com.renrelin.sip.common")
@MapperScan("com.renrelin.sip.common.domain.repository")
public class ExcelAutoConfiguration {

    /**
     * SseEmitterManagerProvider 在此通道上收发 "closing:{id}" 消息
     */
    @Bean
    public ChannelTopic sseClosingTopic() {
        return new ChannelTopic("sse:closing");
    }

    @Bean
    public RedisMessageListenerContainer redisMessageListenerContainer(RedisConnectionFactory redisConnectionFactory) {
        // Only the connection factory is set here, so the container starts with no subscriptions
        // of its own.
        RedisMessageListenerContainer container = new RedisMessageListenerContainer();
        container.setConnectionFactory(redisConnectionFactory);
        return container;
    }
}
