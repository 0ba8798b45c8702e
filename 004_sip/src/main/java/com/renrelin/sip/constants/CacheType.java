package com.renrelin.sip.constants;

/**
 * 缓存类型
 *
 */
public interface CacheType {

    /**
     * redis过期事件订阅缓存
     */
    String REDIS_EVENTS = "REDIS_EVENTS";
    /**
     * redis定时轮询缓存
     */
    String REDIS_POLLING = "REDIS_POLLING";
    /**
     * nacos配置中心缓存
     */
    String NACOS = "NACOS";

}
