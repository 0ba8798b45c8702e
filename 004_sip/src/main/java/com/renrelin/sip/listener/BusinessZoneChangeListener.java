/*
 * Keeps the in-memory unit cache in step with Redis by listening to keyspace notifications for the
 * configured cache key. Construction first makes sure the server emits such notifications, then
 * subscribes this object through a Redisson pattern topic, so callers need no separate
 * registration step. Each "set" notification reloads the cache from Redis through the shared cache
 * utility.
 */
package com.renrelin.sip.listener;

import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.utils.BusinessZoneCacheUtil;

import java.util.Properties;

import lombok.extern.slf4j.Slf4j;

import org.redisson.api.RPatternTopic;
import org.redisson.api.RedissonClient;
import org.redisson.api.listener.PatternMessageListener;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisConnectionFactory;

/**
 * 业务单元在redis中的数据过期，或者新增时，都会触发redis的订阅事件
 */
@Slf4j
public class BusinessZoneChangeListener implements PatternMessageListener<String> {

    private final BusinessZoneCacheUtil businessZoneCacheUtil;

    public BusinessZoneChangeListener(RedissonClient redissonClient,
                                      RedisConnectionFactory redisConnectionFactory,
                                      Integer databaseIndex,
                                      BusinessZoneProperties businessZoneProperties,
                                      BusinessZoneCacheUtil businessZoneCacheUtil) {
        this.businessZoneCacheUtil = businessZoneCacheUtil;
        initAndSetRedisConfig(redisConnectionFactory);
        // Redis publishes keyspace events on channels named __keyspace@<db>__:<key> with the event
        // name as the message, so databaseIndex must be the database that holds the key or no
        // event arrives.
        String pattern = "__keyspace@" + databaseIndex + "__:" + businessZoneProperties.getRedisCacheKey();
        RPatternTopic patternTopic = redissonClient.getPatternTopic(pattern);
        patternTopic.addListener(String.class, this);
    }

    /**
     * 开启redis键空间事件通知（notify-keyspace-events设置为AKE）
     */
    public void initAndSetRedisConfig(RedisConnectionFactory redisConnectionFactory) {
        // Runs before the subscription is made. "AKE" turns on keyspace and keyevent channels for
        // all event classes; when the config reply is null the server setting is left as it is.
        try (RedisConnection connection = redisConnectionFactory.getConnection()) {
            Properties config = connection.getConfig("notify-keyspace-events");

            // 配置存在且值不为 "AKE" 时进行设置
            if (config != null && !"AKE".equals(config.getProperty("notify-keyspace-events"))) {
                connection.setConfig("notify-keyspace-events", "AKE");
                config.setProperty("notify-keyspace-events", "AKE");
            }
        }
    }

    @Override
    public void onMessage(CharSequence pattern, CharSequence channel, String msg) {
        log.debug("channel: {}, msg: {}", channel, msg);
        //只处理set操作，数据过期时的expired操作忽略
        if ("set".equals(msg)) {
            businessZoneCacheUtil.redisToMemory();
        }
    }
}
