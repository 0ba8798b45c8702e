// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.config;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.mp.bc.common.context.ServiceContextFilter;
import com.renrelin.mp.bc.event.FrameworkEventListenerRegistrar;
import com.renrelin.mp.bc.event.FrameworkEventService;
import com.renrelin.mp.flow.api.category.FlowCategoryApi;
import com.renrelin.mp.flow.api.instance.FlowInstanceApi;
import com.renrelin.mp.flow.api.node.FlowNodeApi;
import com.renrelin.mp.flow.api.task.FlowTaskApi;
import com.renrelin.mp.flow.feign.client.FlowTaskClient;

import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.config.ContainerCustomizer;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.amqp.RabbitAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;

import org.aopalliance.intercept.MethodInterceptor;

import feign.RequestInterceptor;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Wires the platform stand-in into each program: the workflow Feign clients (service "flow"),
 * the event framework on RabbitMQ, JSON conversion of RabbitMQ messages, the per-request
 * reset of the ServiceContext and its attachments on every Feign call.
 */
@AutoConfiguration(after = RabbitAutoConfiguration.class)
public class MpAutoConfiguration {

    /**
     * JSON (Jackson) for the platform's event payloads read by @RabbitListener methods
     * (e.g. FlowTaskFrameworkEvent) and for RabbitTemplate sends.
     */
    @Bean
    @ConditionalOnMissingBean(MessageConverter.class)
    public MessageConverter jackson2JsonMessageConverter() {
        return new Jackson2JsonMessageConverter();
    }

    @Bean
    @ConditionalOnMissingBean
    public FrameworkEventService frameworkEventService(AmqpTemplate amqpTemplate, AmqpAdmin amqpAdmin) {
        return new FrameworkEventService(amqpTemplate, amqpAdmin, eventObjectMapper());
    }

    @Bean
    public FrameworkEventListenerRegistrar frameworkEventListenerRegistrar(ConfigurableListableBeanFactory beanFactory,
                                                                           ConnectionFactory connectionFactory, AmqpAdmin amqpAdmin) {
        return new FrameworkEventListenerRegistrar(beanFactory, connectionFactory, amqpAdmin, eventObjectMapper());
    }

    @Bean
    @ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
    public FilterRegistrationBean<ServiceContextFilter> serviceContextFilter() {
        FilterRegistrationBean<ServiceContextFilter> registration = new FilterRegistrationBean<>(new ServiceContextFilter());
        registration.setOrder(Ordered.HIGHEST_PRECEDENCE);
        return registration;
    }

    /**
     * Every Feign call carries the ServiceContext's attachments (user, business zones, function code, ...) as request
     * headers, as the platform carries them on to the services it calls; "req.userName" URL-encoded (UTF-8).
     */
    @Bean
    public RequestInterceptor serviceContextHeaderInterceptor() {
        return template -> ServiceContext.getContext().getAttachments().forEach((key, value) -> {
            if (value != null) {
                template.header(key, "req.userName".equals(key) ? URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8) : String.valueOf(value));
            }
        });
    }

    /**
     * The request context of a RabbitMQ message: its headers "req.userId"/"req.userName" (the user who acted, as the
     * platform's events carry it) and "req.businessZoneId"/"businessZoneIdList" (the business zone the flow was started
     * in) are in the ServiceContext while a @RabbitListener handles the message.
     */
    @Bean
    public ContainerCustomizer<SimpleMessageListenerContainer> serviceContextContainerCustomizer() {
        return container -> container.setAdviceChain((MethodInterceptor) invocation -> {
            if (invocation.getArguments().length > 1 && invocation.getArguments()[1] instanceof Message message) {
                Object userId = message.getMessageProperties().getHeader("req.userId");
                if (userId != null) {
                    ServiceContext.getContext().setAttachment("req.userId", String.valueOf(userId));
                    ServiceContext.getContext().setAttachment("req.userName", message.getMessageProperties().getHeader("req.userName"));
                }
                for (String zone : new String[]{"req.businessZoneId", "businessZoneIdList"}) {
                    if (message.getMessageProperties().getHeader(zone) != null) {
                        ServiceContext.getContext().setAttachment(zone, String.valueOf(message.getMessageProperties().<Object>getHeader(zone)));
                    }
                }
            }
            try {
                return invocation.proceed();
            } finally {
                ServiceContext.removeContext();
            }
        });
    }

    private static ObjectMapper eventObjectMapper() {
        return JsonMapper.builder().findAndAddModules()
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .build();
    }

    /**
     * The workflow clients, unless the program already registers them itself.
     */
    @Configuration(proxyBeanMethods = false)
    @ConditionalOnMissingBean(FlowTaskApi.class)
    @EnableFeignClients(clients = {FlowInstanceApi.class, FlowTaskApi.class, FlowNodeApi.class, FlowCategoryApi.class,
            FlowTaskClient.class})
    static class FlowClientsConfiguration {
    }
}
