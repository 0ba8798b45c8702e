/*
 * Loads the unit data from Redis into memory once at startup, after the Spring context is ready,
 * and only when sip.business-zone.enabled is "true".
 */
package com.renrelin.sip.listener;

import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.constants.CacheType;
import com.renrelin.sip.utils.BusinessZoneCacheUtil;

import jakarta.annotation.Resource;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * 项目启动后，加载redis的缓存数据到内存中
 */
@Slf4j
@Component
@ConditionalOnProperty(prefix = "sip.business-zone", name = "enabled", havingValue = "true")
public class BusinessZoneCommandLineRunner implements CommandLineRunner {

    @Resource
    private BusinessZoneProperties businessZoneProperties;
    @Resource
    private BusinessZoneCacheUtil businessZoneCacheUtil;

    @Override
    public void run(String... args) throws Exception {
        // Skipped only for NACOS. A null or any other cache type triggers the load, which gives
        // the event and polling modes their data before the first event or tick.
        if (!Objects.equals(businessZoneProperties.getCacheType(), CacheType.NACOS)) {
            log.debug("服务启动后加载业务单元redis缓存到内存中");
            businessZoneCacheUtil.redisToMemory();
        }
    }
}
