// Stand-in for the workflow engine (flow) that is not part of this project: sends its events to RabbitMQ the way 006_sip mq/Consumer reads them.
package com.renrelin.stubs.server.flow;

import com.renrelin.stubs.server.support.RequestUser;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Declarable;
import org.springframework.amqp.core.Declarables;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageBuilder;
import org.springframework.amqp.core.MessageBuilderSupport;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Each event goes to the topic exchange with the routing key "&lt;queue&gt;.&lt;businessType&gt;" as JSON {"data": {...}}
 * (content type application/json). The queue is that of the program handling the business type
 * (workflow.programs: program → business types; its queues are "&lt;program&gt;.queue.instance|node|task"), else the
 * default workflow.queue.*. The exchange, every queue and its "&lt;queue&gt;.*" binding are declared as 006_sip
 * TopicConfig declares them, so events wait in the queues until the program reads them.
 */
@Slf4j
@Configuration
@EnableConfigurationProperties(FlowEventPublisher.WorkflowProperties.class)
public class FlowEventPublisher {

    private final RabbitTemplate rabbitTemplate;
    private final ObjectMapper objectMapper;
    private final WorkflowProperties properties;

    public FlowEventPublisher(RabbitTemplate rabbitTemplate, ObjectMapper objectMapper, WorkflowProperties properties) {
        this.rabbitTemplate = rabbitTemplate;
        this.objectMapper = objectMapper;
        this.properties = properties;
    }

    /** workflow.exchange, workflow.queue.{instance,node,task} (defaults) and workflow.programs. */
    @Data
    @ConfigurationProperties(prefix = "workflow")
    public static class WorkflowProperties {
        private String exchange = "sip.workflow";
        private Map<String, String> queue = new LinkedHashMap<>(Map.of(
                "instance", "topic.queue.instance", "node", "topic.queue.node", "task", "topic.queue.task"));
        private Map<String, List<String>> programs = new LinkedHashMap<>();
    }

    /** The queue of the kind (instance/node/task) for the business type. */
    String queue(String kind, String businessType) {
        for (Map.Entry<String, List<String>> program : properties.getPrograms().entrySet()) {
            if (program.getValue().contains(businessType)) {
                return program.getKey() + ".queue." + kind;
            }
        }
        return properties.getQueue().get(kind);
    }

    @Bean
    Declarables workflowDeclarables() {
        TopicExchange topic = new TopicExchange(properties.getExchange(), true, false);
        List<Declarable> list = new ArrayList<>();
        list.add(topic);
        List<String> queues = new ArrayList<>(properties.getQueue().values());
        properties.getPrograms().keySet().forEach(p -> List.of("instance", "node", "task").forEach(k -> queues.add(p + ".queue." + k)));
        for (String name : queues) {
            Queue queue = new Queue(name, true, false, false);
            list.add(queue);
            list.add(BindingBuilder.bind(queue).to(topic).with(name + ".*"));
        }
        return new Declarables(list);
    }

    public void instanceEvent(FlowEngine.Instance instance, Object event) {
        send("instance", instance, event);
    }

    public void nodeEvent(FlowEngine.Instance instance, Object event) {
        send("node", instance, event);
    }

    public void taskEvent(FlowEngine.Instance instance, Object event) {
        send("task", instance, event);
    }

    private void send(String kind, FlowEngine.Instance instance, Object event) {
        String businessType = instance.getFlowProjectCode();
        String routingKey = queue(kind, businessType) + "." + businessType;
        try {
            byte[] body = objectMapper.writeValueAsBytes(Map.of("data", event));
            MessageBuilderSupport<Message> builder = MessageBuilder.withBody(body)
                    .setContentType(MessageProperties.CONTENT_TYPE_JSON)
                    .setContentEncoding(StandardCharsets.UTF_8.name());
            // the acting user travels with the event, as the platform's events carry their request context
            if (RequestContextHolder.getRequestAttributes() instanceof ServletRequestAttributes attributes
                    && RequestUser.id(attributes.getRequest()) != null) {
                builder.setHeader("req.userId", String.valueOf(RequestUser.id(attributes.getRequest())))
                        .setHeader("req.userName", RequestUser.name(attributes.getRequest()));
            }
            // and the business zone the flow was started in
            if (instance.getStartBusinessZoneId() != null) {
                builder.setHeader("req.businessZoneId", instance.getStartBusinessZoneId());
            }
            if (instance.getStartBusinessZoneIdList() != null) {
                builder.setHeader("businessZoneIdList", instance.getStartBusinessZoneIdList());
            }
            Message message = builder.build();
            rabbitTemplate.send(properties.getExchange(), routingKey, message);
            log.info("event {} -> {}: {}", properties.getExchange(), routingKey, new String(body, StandardCharsets.UTF_8));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}
