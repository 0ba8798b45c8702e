/*
 * Binds the file-system.ali-oss settings to a Spring bean, keeps accessSecret out of toString, and
 * defaults accessUrlEffectiveSeconds to 600.
 */
package com.renrelin.sip.config;

import lombok.Data;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "file-system.ali-oss")
@Data
public class AliOssProperties {

    private String endpoint;
    private String bucket;
    private String accessId;
    @ToString.Exclude
    private String accessSecret;

    private Integer accessUrlEffectiveSeconds = 600;
}
