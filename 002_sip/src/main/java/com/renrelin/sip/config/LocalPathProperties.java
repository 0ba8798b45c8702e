/*
 * Binds the file-system.local-path settings, whose only field is baseDir.
 */
package com.renrelin.sip.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "file-system.local-path")
@Data
public class LocalPathProperties {

    private String baseDir;
}
