/*
 * Binds the http-client.external-log configuration section. It holds switches for external call
 * logging and for which parts are recorded, plus length caps, URL patterns to skip, header names
 * and body keys treated as sensitive, and the sizing of the log thread pool. The defaults record
 * headers but not request or response bodies. The lists are ArrayList copies of fixed lists, so
 * they can still be modified.
 */
package com.renrelin.sip.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 外部接口审计日志配置
 */
@Data
@Component
@ConfigurationProperties(prefix = "http-client.external-log")
public class ExternalApiLogProperties {

    /**
     * 是否启用外部接口日志
     */
    private boolean enabled = true;

    /**
     * 是否记录请求头
     */
    private boolean saveHeaders = true;

    /**
     * 是否记录请求体
     */
    private boolean saveRequestBody = false;

    /**
     * 是否记录响应体
     */
    private boolean saveResponseBody = false;

    /**
     * URL 最大长度
     */
    private int maxUrlLength = 2000;

    /**
     * Header 最大长度
     */
    private int maxHeaderLength = 2048;

    /**
     * Body 最大长度
     */
    private int maxBodyLength = 4096;

    /**
     * 错误信息最大长度
     */
    private int maxErrorLength = 2000;

    /**
     * 忽略的 URL 模式
     */
    private List<String> ignoreUrlPatterns = new ArrayList<>(List.of(
            "/actuator/**",
            "/swagger/**",
            "/webjars/**",
            "/v3/api-docs/**"
    ));

    /**
     * 敏感 Header 名称（逗号分隔或 YAML 集合）
     */
    private List<String> sensitiveHeaderNames = new ArrayList<>(List.of(
            "authorization",
            "cookie",
            "token",
            "x-token",
            "access_token",
            "secret",
            "password"
    ));

    /**
     * 敏感 Body Key
     */
    private List<String> sensitiveBodyKeys = new ArrayList<>(List.of(
            "token",
            "accessToken",
            "access_token",
            "app_token",
            "apptoken",
            "refreshToken",
            "password",
            "secret",
            "appSecuret",
            "authorization",
            "mobile",
            "phone"
    ));

    /**
     * 线程池配置
     */
    private ExecutorProperties executor = new ExecutorProperties();

    /**
     * These are the pool sizes read by ExternalApiLogAsyncConfig. With the defaults, 2 threads run
     * first and later tasks fill the queue up to 1000. Only then does the pool grow to 4 threads,
     * and beyond that tasks are rejected. Threads above the core count stop after 300 idle
     * seconds.
     */
    @Data
    public static class ExecutorProperties {
        private int corePoolSize = 2;
        private int maxPoolSize = 4;
        private int queueCapacity = 1000;
        private int keepAliveSeconds = 300;
    }
}
