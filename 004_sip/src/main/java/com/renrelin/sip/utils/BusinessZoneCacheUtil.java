/*
 * Keeps the business zone tree in Redis under the key from BusinessZoneProperties and mirrors it
 * into that properties bean; neither direction replaces the in-memory tree with a null or empty
 * list.
 */
package com.renrelin.sip.utils;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.config.BusinessZone;
import com.renrelin.sip.config.BusinessZoneProperties;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 在 redis 与内存之间同步业务区域树
 */
@Component
public class BusinessZoneCacheUtil {

    @Resource
    private BusinessZoneProperties businessZoneProperties;

    @Resource
    private RedisTemplate<String, List<BusinessZone>> redisTemplate;

    /**
     * Returns whatever Redis holds, possibly null or empty, even when the in-memory tree is left
     * unchanged.
     */
    public List<BusinessZone> redisToMemory() {
        List<BusinessZone> buTree = redisTemplate.opsForValue().get(businessZoneProperties.getRedisCacheKey());

        if (CollUtil.isNotEmpty(buTree)) {
            businessZoneProperties.setBuTree(buTree);
        }
        return buTree;
    }

    public void memoryToRedis(List<BusinessZone> buTree) {
        if (CollUtil.isEmpty(buTree)) {
            return;
        }
        redisTemplate.opsForValue().set(businessZoneProperties.getRedisCacheKey(), buTree);
        businessZoneProperties.setBuTree(buTree);
    }

}
