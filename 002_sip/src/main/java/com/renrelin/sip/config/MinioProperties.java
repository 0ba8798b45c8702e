/*
 * Bound connection settings for MinIO: the server endpoint, the target bucket and the key pair.
 */
package com.renrelin.sip.config;

import lombok.Data;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Settings bound under "file-system.minio", injected into FileProperties.
 */
@Component
@ConfigurationProperties(prefix = "file-system.minio")
@Data
public class MinioProperties {

    private String endpoint;
    private String bucket;
    private String accessKey;
    /**
     * Excluded from the Lombok toString, so logging these properties does not print the secret
     * key.
     */
    @ToString.Exclude
    private String secretKey;
}
