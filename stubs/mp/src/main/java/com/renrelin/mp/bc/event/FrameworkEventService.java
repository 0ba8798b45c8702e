// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.bc.event;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrelin.mp.bc.event.anotation.TopicName;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.amqp.core.MessageBuilder;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.core.annotation.AnnotatedElementUtils;

/**
 * Publishes events as JSON to the RabbitMQ topic exchange named by the event class's
 * {@link TopicName}, with the given routing key.
 */
public class FrameworkEventService {

    private final AmqpTemplate amqpTemplate;
    private final AmqpAdmin amqpAdmin;
    private final ObjectMapper objectMapper;
    private final Map<String, Boolean> declaredExchanges = new ConcurrentHashMap<>();

    public FrameworkEventService(AmqpTemplate amqpTemplate, AmqpAdmin amqpAdmin, ObjectMapper objectMapper) {
        this.amqpTemplate = amqpTemplate;
        this.amqpAdmin = amqpAdmin;
        this.objectMapper = objectMapper;
    }

    public void pushEvent(Object event, String routeKey) {
        String exchange = exchangeOf(event.getClass());
        // the exchange is declared once, so publishing works before any consumer has started
        declaredExchanges.computeIfAbsent(exchange, name -> {
            amqpAdmin.declareExchange(new TopicExchange(name, true, false));
            return Boolean.TRUE;
        });
        byte[] body;
        try {
            body = objectMapper.writeValueAsBytes(event);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("event cannot be written as JSON: " + event.getClass().getName(), e);
        }
        amqpTemplate.send(exchange, routeKey, MessageBuilder.withBody(body)
                .setContentType(MessageProperties.CONTENT_TYPE_JSON)
                .setContentEncoding("UTF-8")
                .build());
    }

    static String exchangeOf(Class<?> eventClass) {
        TopicName topicName = AnnotatedElementUtils.findMergedAnnotation(eventClass, TopicName.class);
        if (topicName == null) {
            throw new IllegalArgumentException("event class has no @TopicName: " + eventClass.getName());
        }
        return topicName.value();
    }
}
