/*
 * Binds every key under docking-config.baidu-api as a plain string map, the same entries
 * BaiDuApiConfig binds into typed fields.
 */
package com.renrelin.sip.tpm.payment.infrastructure.config;

import java.util.Map;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties("docking-config")
@RefreshScope
public class DockingConfig {

    //百度api配置
    private Map<String,String> baiduApi;
}
