/*
 * Binds the file.directory.budget property to the budget directory field; refresh scope lets the
 * value be rebuilt on a configuration refresh.
 */
package com.renrelin.sip.tpm.budget.infrastructure.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties("file.directory")
@RefreshScope
public class FileUrlConfig {

    /**
     * 预算文件目录
     */
    private String budget;
}
