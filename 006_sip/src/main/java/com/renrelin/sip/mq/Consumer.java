/*
 * Receives workflow instance, node and task events from three RabbitMQ queues and passes each one
 * to EventCallBackService, along with a business type taken from the routing key. The bean exists
 * only when workflow.rabbitmq.enabled is true, the same condition as TopicConfig, which declares
 * these queues under the same property keys and defaults. Every handler runs in the same order:
 * read the routing key, take its last segment, log, unwrap the event payload, call the service,
 * then acknowledge the delivery by hand.
 */
package com.renrelin.sip.mq;

import cn.hutool.json.JSONUtil;

import com.renrelin.mp.flow.api.common.event.FlowInstanceEvent;
import com.renrelin.mp.flow.api.common.event.FlowInstanceFrameworkEvent;
import com.renrelin.mp.flow.api.common.event.FlowNodeEvent;
import com.renrelin.mp.flow.api.common.event.FlowNodeFrameworkEvent;
import com.renrelin.mp.flow.api.common.event.FlowTaskEvent;
import com.renrelin.mp.flow.api.common.event.FlowTaskFrameworkEvent;
import com.renrelin.sip.service.EventCallBackService;
import com.rabbitmq.client.Channel;

import jakarta.annotation.Resource;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * mq消费端代码
 */
@Slf4j
@Component
@ConditionalOnProperty(name = "workflow.rabbitmq.enabled", havingValue = "true", matchIfMissing = false)
public class Consumer {

    /**
     * Shared by all three handlers and does the real processing, so the handlers here only route
     * and acknowledge.
     */
    @Resource
    private EventCallBackService eventCallBackService;

    /**
     * 流程实例事件回调接口
     *
     * @param message 消息数据
     * @param channel 消息通道
     * @throws IOException 异常
     */
    @RabbitListener(queues = "${workflow.queue.instance:topic.queue.instance}")
    @RabbitHandler
    public void processA(FlowInstanceFrameworkEvent dto, Channel channel, Message message) throws IOException {
        // TopicConfig binds each queue with the pattern "queue.*", so the received key is the
        // queue name plus one more word.
        String receivedRoutingKey = message.getMessageProperties().getReceivedRoutingKey();
        // Takes the text after the last dot, so the key "topic.queue.instance.order" gives
        // "order". A key without a dot gives lastIndexOf -1, then index 0, so the whole key is
        // used.
        String businessType = receivedRoutingKey.substring(receivedRoutingKey.lastIndexOf(".") + 1);
        log.info("workflow.queue.instance,businessType:{} 收到的消息是：{}", businessType, JSONUtil.toJsonStr(dto));
        // The framework event is only an envelope, and the service receives the inner payload.
        FlowInstanceEvent event = dto.getData();
        eventCallBackService.flowInstanceEvent(businessType, event);
        // The ack is sent only after the callback returns, so an exception above skips it. With
        // multiple set to false, only this one delivery tag is acknowledged.
        channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
    }

    /**
     * 流程节点事件回调接口
     *
     * @param message 消息数据
     * @param channel 消息通道
     * @throws IOException 异常
     */
    @RabbitListener(queues = "${workflow.queue.node:topic.queue.node}")
    @RabbitHandler
    public void processB(FlowNodeFrameworkEvent dto, Channel channel, Message message) throws IOException {
        // Same derivation as the instance handler: "topic.queue.node.leave" yields "leave".
        String receivedRoutingKey = message.getMessageProperties().getReceivedRoutingKey();
        String businessType = receivedRoutingKey.substring(receivedRoutingKey.lastIndexOf(".") + 1);
        log.info("workflow.queue.node,businessType:" + businessType + " 收到的消息是：" + JSONUtil.toJsonStr(dto));
        FlowNodeEvent event = dto.getData();
        // The node payload goes to the node callback, keyed by the same business type.
        eventCallBackService.flowNodeEvent(businessType, event);
        channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
    }

    /**
     * 流程任务事件回调接口
     *
     * @param message 消息数据
     * @param channel 消息通道
     * @throws IOException 异常
     */
    @RabbitListener(queues = "${workflow.queue.task:topic.queue.task}")
    @RabbitHandler
    public void processC(FlowTaskFrameworkEvent dto, Channel channel, Message message) throws IOException {
        // Same derivation again, taking the last dot-separated word of the task routing key.
        String receivedRoutingKey = message.getMessageProperties().getReceivedRoutingKey();
        String businessType = receivedRoutingKey.substring(receivedRoutingKey.lastIndexOf(".") + 1);
        log.info("workflow.queue.task,businessType:" + businessType + " 收到的消息是：" + JSONUtil.toJsonStr(dto));
        FlowTaskEvent event = dto.getData();
        eventCallBackService.flowTaskEvent(businessType, event);
        // As in the other handlers, a failed task callback leaves this delivery unacknowledged.
        channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
    }
}
