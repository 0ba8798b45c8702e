package com.renrelin.sip.tpm.activity.infrastructure.cache;

import com.renrelin.sip.utils.RedisUtils;

import jakarta.annotation.Resource;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.springframework.stereotype.Component;

/**
 * 活动类型编号当日流水 Redis 缓存。
 */
@Component
public class ActivityTypeCodeRedisCache {
    /**
     * Redis 当日流水键前缀。
     */
    private static final String KEY_PREFIX = "business:code:activityType:";
    /**
     * 当日业务日期后缀格式。
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.BASIC_ISO_DATE;

    /**
     * Redis 工具类。
     */
    @Resource
    private RedisUtils redisUtils;
    /**
     * 根据目标业务日期自增流水号。
     *
     * @param businessDate 目标业务日期
     * @return 当前业务日期流水号
     */
    public long nextSequence(LocalDate businessDate) {
        // The key carries the business date as yyyyMMdd, so each day counts from 1 on its own key;
        // for example, 2024-03-05 gives "business:code:activityType:20240305".
        String redisKey = buildKey(businessDate);
        // 使用 Redis 自增生成当前业务日期流水号。
        long sequence = redisUtils.incr(redisKey, 1L);
        // 缺失过期时间时补偿设置，避免历史缓存长期保留。
        if (sequence == 1L || redisUtils.getExpire(redisKey) <= 0L) {
            // This runs on the first increment, and again whenever the key has no positive TTL.
            // That covers a key created by incr whose expire call never landed.
            redisUtils.expire(redisKey, calculateExpireSeconds(businessDate));
        }
        // 返回当日流水号。
        return sequence;
    }

    /**
     * 构造当日流水 Redis 键。
     *
     * @param businessDate 目标业务日期
     * @return Redis 键
     */
    private String buildKey(LocalDate businessDate) {
        return KEY_PREFIX + businessDate.format(DATE_FORMATTER);
    }

    /**
     * 计算当日流水的缓存过期秒数。
     *
     * @param businessDate 目标业务日期
     * @return 从当前时间到业务日期次日零点的秒数，最少 1 秒
     */
    private long calculateExpireSeconds(LocalDate businessDate) {
        // Expiry is midnight at the start of the day after the business date, measured from the
        // server's local clock.
        LocalDateTime expireAt = businessDate.plusDays(1).atStartOfDay();
        // A past business date gives a negative span here, which the floor below raises to 1
        // second.
        long seconds = Duration.between(LocalDateTime.now(), expireAt).getSeconds();
        // 极端时间边界下最少保留 1 秒，避免传入非法过期时间。
        return Math.max(seconds, 1L);
    }
}
