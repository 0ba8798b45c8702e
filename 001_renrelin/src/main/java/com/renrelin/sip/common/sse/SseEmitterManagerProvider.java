/*
 * Tracks one server-sent-event emitter per id on this instance and lets any instance close an id's
 * stream through a Redis channel. subscribe registers an emitter with a five-minute timeout and
 * callbacks that clean up the map, sendMessageTo pushes events to it, and complete sends a final
 * "complete" event, closes the emitter and removes the id. sendClosingInfo publishes
 * "closing:<id>" on the topic. The listener that init adds on each subscribed instance hands that
 * message to handleMessageFromRedis, which finishes the emitter only where the id is held.
 */
package com.renrelin.sip.common.sse;

import com.alibaba.fastjson.JSONObject;
import com.renrelin.sip.common.vo.BatchImportResultVO;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.Resource;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Component
@Slf4j
public class SseEmitterManagerProvider {

    /**
     * 推荐使用thread-safe类型  ConcurrentHashMap
     */
    private final Map<String, SseEmitter> sseEmitters = new ConcurrentHashMap<>();
    @Resource
    private RedisTemplate<String, Object> redisTemplate;
    @Resource
    private ChannelTopic topic;

    @Resource
    private RedisMessageListenerContainer redisMessageListenerContainer;

    @PostConstruct
    public void init() {
        //  使用redis作为消息总线实现跨实例的消息传递
        redisMessageListenerContainer.addMessageListener((message, pattern) -> {
            // The body is decoded with the template's value serializer, the same one
            // convertAndSend uses to publish it, and cast to String.
            String messageBody = (String) redisTemplate.getValueSerializer().deserialize(message.getBody());
            handleMessageFromRedis(messageBody);
        }, topic);
    }

    public void handleMessageFromRedis(String message) {
        if (message.startsWith("closing:")) {
            // Limit 2 keeps ids that contain a colon whole: "closing:job:7" splits into
            // ["closing", "job:7"].
            String[] parts = message.split(":", 2);
            if (parts.length >= 1) {
                String id = parts[1];
                log.info("close session id {}", id);
                String closeMessage = parts[1];
                // The final payload carries "100%" and "complete" as JSON; complete ignores ids
                // not held here, so instances without that emitter drop the message.
                BatchImportResultVO returnVO = new BatchImportResultVO(null, null, null, "100%", "", null, null, "complete");
                String completeMsg = JSONObject.toJSONString(returnVO);
                complete(id, completeMsg);
            }
        }
        log.info(message);
    }

    public void sendClosingInfo(String id) {
        redisTemplate.convertAndSend(topic.getTopic(), "closing:" + id);
    }


    public void remove(String id) {
        sseEmitters.remove(id);
    }

    public boolean checkSubscribe(String id) {
        if (StringUtils.isEmpty(id)) {
            return false;
        }
        return sseEmitters.containsKey(id);
    }

    public SseEmitter getSseEmitter(String id) {
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        // 已订阅则直接返回，否则新建订阅
        SseEmitter existing = sseEmitters.get(id);
        // Reuses a live emitter for the id, so repeated calls return the same stream; only
        // subscribe rejects a duplicate id.
        return existing != null ? existing : subscribe(id);
    }

    public SseEmitter subscribe(String id) {
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        if (sseEmitters.containsKey(id)) {
            throw new RuntimeException("ID " + id + " is already in use.");
        }
        // 过期时间 5 分钟
        SseEmitter emitter = new SseEmitter(1000 * 60 * 5L);
        sseEmitters.put(id, emitter);

        // 设置监听器处理各种事件
        emitter.onCompletion(() -> {
            // Each callback returns early once the id has left the map, so a stream already
            // finished by complete or remove is not handled twice.
            if(!checkSubscribe(id)) {
                return;
            }
            log.error("订阅正常终止");
            sseEmitters.remove(id);
        });
        emitter.onTimeout(() -> {
            if(!checkSubscribe(id)) {
                return;
            }
            log.error("订阅超时");
            // Timeout and error both go through complete, which sends this text as the final
            // "complete" event before closing and removing the emitter.
            complete(id, "Request timed out."); // 超时时自动取消订阅
        });
        emitter.onError(e -> {
            if(!checkSubscribe(id)) {
                return;
            }
            log.error("订阅异常：{}", e.getMessage());
            complete(id, "Server error: " + e.getMessage());
        });
        return emitter;
    }

    public void sendMessageTo(String id, Object message) {
        sendMessageTo(id, SseEmitter.event().name("message").data(message));
    }

    public void sendMessageTo(String id, String eventName, Object message) {
        sendMessageTo(id, SseEmitter.event().name(eventName).data(message));
    }

    public void sendMessageTo(String id, SseEmitter.SseEventBuilder sseEventBuilder) {
        if (StringUtils.isEmpty(id)) {
            return;
        }
        // An empty id is ignored silently, but an id with no emitter here throws; a send that
        // fails with IOException closes the emitter without removing the id from the map.
        if (!sseEmitters.containsKey(id)) {
            log.info(id + " is not used");
            throw new RuntimeException("ID " + id + " is not used.");
        }
        SseEmitter emitter = sseEmitters.get(id);
        if (emitter != null) {
            try {
                emitter.send(sseEventBuilder);
            } catch (IOException e) {
                // 捕获客户端断开连接的异常
                System.err.println("Client disconnected: " + e.getMessage());
                // 关闭连接
                emitter.complete();
            }

        }
    }

    public void complete(String id, String message) {
        if (StringUtils.isEmpty(id)) {
            return;
        }
        if (!sseEmitters.containsKey(id)) {
            log.info("ID {} is not used.", id);
            return;
        }
        SseEmitter emitter = sseEmitters.get(id);
        if (emitter != null) {
            // Locking on the emitter keeps two concurrent complete calls for one id from
            // interleaving the final send and the close. The finally block closes the emitter even
            // if the send fails, and a null message just closes it.
            synchronized (emitter) {
                try {
                    // 发送最后的消息
                    if (message != null) {
                        emitter.send(SseEmitter.event()
                                .name("complete")
                                .data(message));
                    }
                } catch (IOException e) {
                    log.error("Failed to send {}", e.getMessage());
                } finally {
                    log.info("emitter id " + id + " completed");
                    emitter.complete(); // 关闭连接
                }
            }
            // 从订阅列表中移除
            log.info("emitter id " + id + " removed");
            sseEmitters.remove(id);
        }
    }

    /**
     * Counts emitters held by this instance only, not across instances.
     */
    public int getSubscriberCount() {
        return sseEmitters.size();
    }
}
