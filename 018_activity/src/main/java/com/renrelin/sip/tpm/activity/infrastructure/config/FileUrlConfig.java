package com.renrelin.sip.tpm.activity.infrastructure.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;

/**
 * 文件目录配置属性，绑定 file.directory 前缀。
 */
@Data
@Component
@ConfigurationProperties("file.directory")
@RefreshScope
public class FileUrlConfig {
    /**
     * 活动文件目录。
     */
    private String activity;
}
