// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.bc.event;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrelin.mp.bc.event.anotation.FrameworkEventHandler;
import com.renrelin.mp.bc.event.anotation.FrameworkEventListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Declarables;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.SmartLifecycle;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Finds the beans annotated {@link FrameworkEventListener}; for each one declares the topic
 * exchange, the durable queue and their binding (through the context's RabbitAdmin, on connect),
 * and runs a listener container that reads JSON events from the queue and calls the bean's
 * {@link FrameworkEventHandler} method with them.
 */
public class FrameworkEventListenerRegistrar implements SmartInitializingSingleton, SmartLifecycle {

    private final ConfigurableListableBeanFactory beanFactory;
    private final ConnectionFactory connectionFactory;
    private final AmqpAdmin amqpAdmin;
    private final ObjectMapper objectMapper;
    private final List<SimpleMessageListenerContainer> containers = new ArrayList<>();
    private volatile boolean running;

    public FrameworkEventListenerRegistrar(ConfigurableListableBeanFactory beanFactory, ConnectionFactory connectionFactory,
                                           AmqpAdmin amqpAdmin, ObjectMapper objectMapper) {
        this.beanFactory = beanFactory;
        this.connectionFactory = connectionFactory;
        this.amqpAdmin = amqpAdmin;
        this.objectMapper = objectMapper;
    }

    @Override
    public void afterSingletonsInstantiated() {
        for (Map.Entry<String, Object> entry : beanFactory.getBeansWithAnnotation(FrameworkEventListener.class).entrySet()) {
            Object bean = entry.getValue();
            Class<?> beanClass = AopUtils.getTargetClass(bean);
            FrameworkEventListener listener = AnnotatedElementUtils.findMergedAnnotation(beanClass, FrameworkEventListener.class);
            Method handler = Arrays.stream(ReflectionUtils.getUniqueDeclaredMethods(beanClass))
                    .filter(method -> AnnotatedElementUtils.hasAnnotation(method, FrameworkEventHandler.class))
                    .filter(method -> method.getParameterCount() == 1)
                    .findFirst()
                    .orElseThrow(() -> new IllegalStateException("no @FrameworkEventHandler method on " + beanClass.getName()));
            ReflectionUtils.makeAccessible(handler);

            TopicExchange exchange = new TopicExchange(FrameworkEventService.exchangeOf(listener.value()), true, false);
            Queue queue = new Queue(listener.queue(), true, false, false);
            Binding binding = BindingBuilder.bind(queue).to(exchange).with(listener.route());
            beanFactory.registerSingleton(entry.getKey() + ".frameworkEventDeclarables", new Declarables(exchange, queue, binding));

            // the JSON body is read as the handler's parameter type (e.g. BaseEvent<Object>)
            JavaType payloadType = objectMapper.constructType(handler.getGenericParameterTypes()[0]);
            SimpleMessageListenerContainer container = new SimpleMessageListenerContainer(connectionFactory);
            container.setQueueNames(listener.queue());
            container.setAmqpAdmin(amqpAdmin);
            // a message whose handling fails is dropped rather than redelivered forever
            container.setDefaultRequeueRejected(false);
            container.setMessageListener(message -> {
                Object event;
                try {
                    event = objectMapper.readValue(message.getBody(), payloadType);
                } catch (java.io.IOException e) {
                    throw new IllegalArgumentException("event JSON cannot be read as " + payloadType, e);
                }
                ReflectionUtils.invokeMethod(handler, bean, event);
            });
            container.afterPropertiesSet();
            containers.add(container);
        }
    }

    @Override
    public void start() {
        containers.forEach(SimpleMessageListenerContainer::start);
        running = true;
    }

    @Override
    public void stop() {
        containers.forEach(SimpleMessageListenerContainer::stop);
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
