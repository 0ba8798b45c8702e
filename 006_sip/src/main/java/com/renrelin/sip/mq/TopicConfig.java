/*
 * Declares the durable workflow topic exchange and three durable queues for instance, node and
 * task events, and binds each queue by its own name plus one wildcard word. Names come from
 * properties with defaults, and Consumer listens on the same keys. Sender reads the public
 * exchange field to publish, so a routing key such as "topic.queue.task.order" reaches the task
 * queue.
 */
package com.renrelin.sip.mq;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * mq消息生产端消息通道配置
 * springboot可以基于配置文件自动装配各个组件；
 * 每个队列以路由键“队列名.*”绑定到主题交换机上。
 */
@ConditionalOnProperty(name = "workflow.rabbitmq.enabled", havingValue = "true")
@Configuration
public class TopicConfig {

    /**
     * Public fields so that Sender can read the exchange name directly.
     */
    @Value("${workflow.exchange:sip.workflow}")
    public String exchange;
    @Value("${workflow.queue.instance:topic.queue.instance}")
    public String topicQueueInstance;
    @Value("${workflow.queue.node:topic.queue.node}")
    public String topicQueueNode;
    @Value("${workflow.queue.task:topic.queue.task}")
    public String topicQueueTask;

    @Value("${spring.application.name:default}")
    private String serverName;

    @Bean
    TopicExchange topicExchange() {
        // The exchange is durable (true) and not auto-deleted (false), so it stays when there are
        // no bindings.
        return new TopicExchange(exchange, true, false);
    }

    /**
     * 需要注入队列的名字、是否持久化、是否排他、是否自动删除
     */
    @Bean
    Queue topicQueueA() {
        // Each queue outlives broker restarts and idle periods, so events wait until a consumer
        // returns.
        return new Queue(topicQueueInstance, true, false, false);
    }

    @Bean
    Queue topicQueueB() {
        return new Queue(topicQueueNode, true, false, false);
    }

    @Bean
    Queue topicQueueC() {
        return new Queue(topicQueueTask, true, false, false);
    }

    @Bean
    Binding topicBindingA() {
        // In a topic exchange "*" matches exactly one word, so "topic.queue.instance.order" is
        // routed but "topic.queue.instance" or "topic.queue.instance.a.b" is not. Inside this
        // configuration class, topicQueueA() and topicExchange() return the registered beans
        // rather than new instances.
        return BindingBuilder.bind(topicQueueA()).to(topicExchange()).with(topicQueueInstance + ".*");
    }

    @Bean
    Binding topicBindingB() {
        return BindingBuilder.bind(topicQueueB()).to(topicExchange()).with(topicQueueNode + ".*");
    }

    @Bean
    Binding topicBindingC() {
        return BindingBuilder.bind(topicQueueC()).to(topicExchange()).with(topicQueueTask + ".*");
    }

}
