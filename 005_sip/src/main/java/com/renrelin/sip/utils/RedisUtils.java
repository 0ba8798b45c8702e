/*
 * Thin wrapper over the injected RedisTemplate with String keys. Each method makes a single
 * template call; expiry values passed to expire and getExpire are in seconds.
 */
package com.renrelin.sip.utils;

import jakarta.annotation.Resource;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis 工具类，基于容器中的 redisTemplate
 */
@Component
public class RedisUtils {

    @Resource
    private RedisTemplate<String, Object> redisTemplate;

    /**
     * 设置过期时间
     *
     * @param key  键
     * @param time 过期时间（秒）
     */
    public void expire(String key, long time) {
        redisTemplate.expire(key, time, TimeUnit.SECONDS);
    }

    /**
     * 获取剩余过期时间（秒），-1 表示永不过期，-2 表示键不存在
     */
    public Long getExpire(String key) {
        return redisTemplate.getExpire(key, TimeUnit.SECONDS);
    }

    /**
     * 键是否存在
     */
    public boolean hasKey(String key) {
        // The template can return null here, and Boolean.TRUE.equals maps that to false.
        return Boolean.TRUE.equals(redisTemplate.hasKey(key));
    }

    /**
     * 删除一个或多个键
     */
    public void del(String... key) {
        // All given keys are removed in a single delete call.
        redisTemplate.delete(Arrays.asList(key));
    }

    /**
     * 取值
     */
    public Object get(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    /**
     * 存值（不过期）
     */
    public void set(String key, Object value) {
        redisTemplate.opsForValue().set(key, value);
    }

    /**
     * 存值并设置过期时间
     */
    public void set(String key, Object value, long time, TimeUnit timeUnit) {
        redisTemplate.opsForValue().set(key, value, time, timeUnit);
    }

    /**
     * 递增
     *
     * @param key   键
     * @param delta 增量
     * @return 递增后的值
     */
    public long incr(String key, long delta) {
        // Redis treats a missing key as 0, so the first call with delta 1 returns 1. A null Long
        // from the template, as inside a pipeline or transaction, throws NullPointerException when
        // unboxed to long.
        return redisTemplate.opsForValue().increment(key, delta);
    }
}
