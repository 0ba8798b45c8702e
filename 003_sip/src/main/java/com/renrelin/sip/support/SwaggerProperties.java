package com.renrelin.sip.support;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 接口文档配置，绑定 swagger 前缀。
 */
@Data
@ConfigurationProperties(prefix = "swagger")
public class SwaggerProperties {

    /**
     * 文档标题
     */
    private String title;

    /**
     * 网关地址
     */
    private String gateway;

    /**
     * 服务id与其网关路径的对应
     */
    private Map<String, String> services = new HashMap<>();
}
