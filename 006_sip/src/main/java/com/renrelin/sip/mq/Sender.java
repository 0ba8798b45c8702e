/*
 * Publishes an object to the workflow topic exchange under a caller-chosen routing key. The bean
 * exists only when workflow.rabbitmq.enabled is true.
 */
package com.renrelin.sip.mq;

import jakarta.annotation.Resource;

import java.util.UUID;

import org.springframework.amqp.rabbit.connection.CorrelationData;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * mq发送端代码
 */
@ConditionalOnProperty(name = "workflow.rabbitmq.enabled", havingValue = "true", matchIfMissing = false)
@Component
public class Sender {

    /**
     * Supplies the exchange name that TopicConfig also declares.
     */
    @Resource
    private TopicConfig topicConfig;

    @Autowired
    private RabbitTemplate rabbitTemplate;

    public Boolean sendMessage(String routingKey, Object dto) {
        // The random UUID correlation data gives each send its own id for publisher confirms. The
        // method returns true whenever convertAndSend does not throw.
        rabbitTemplate.convertAndSend(topicConfig.exchange, routingKey, dto, new CorrelationData(UUID.randomUUID().toString()));
        return true;
    }

}
