package com.renrelin.sip.tpm.guideline.infrastructure.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;

/**
 * 文件目录配置类
 */
@Data
@Component
@ConfigurationProperties("file.directory")
@RefreshScope
public class FileUrlConfig {
    /**
     * 位置信息
     */
    private String guideline;
}
