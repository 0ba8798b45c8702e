/*
 * Reloads unit data from Redis into memory on a timer; this bean exists only when
 * sip.business-zone.cacheType is REDIS_POLLING.
 */
package com.renrelin.sip.listener;

import com.renrelin.sip.constants.CacheType;
import com.renrelin.sip.utils.BusinessZoneCacheUtil;

import jakarta.annotation.Resource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 定时查询redis数据
 */
@Component
@ConditionalOnProperty(prefix = "sip.business-zone", name = "cacheType", havingValue = CacheType.REDIS_POLLING)
@EnableScheduling
public class BusinessZoneTask {
    @Resource
    private BusinessZoneCacheUtil businessZoneCacheUtil;

    /**
     * fixedRate is measured from the start of each run, in milliseconds, and defaults to 6000 when
     * the property is absent.
     */
    @Scheduled(fixedRateString = "${sip.business-zone.cachePollingInterval:6000}")
    public void executeTask() {
        businessZoneCacheUtil.redisToMemory();
    }
}
