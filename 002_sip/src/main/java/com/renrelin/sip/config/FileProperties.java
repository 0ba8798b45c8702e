/*
 * Holds the top-level file-system settings: the storage type and a public flag. Through setter
 * injection it also holds the three provider-specific property beans, so a single object can reach
 * whichever backend FileConfig builds.
 */
package com.renrelin.sip.config;

import com.renrelin.sip.enums.TypeEnum;

import lombok.Data;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "file-system")
@Data
public class FileProperties {

    /**
     * Unset means local disk storage.
     */
    private TypeEnum type = TypeEnum.LOCAL_PATH;
    /**
     * Boxed Boolean, so it stays null when the key is not configured rather than defaulting to
     * false.
     */
    private Boolean isPublic;

    private MinioProperties minioProperties;
    private AliOssProperties aliOssProperties;
    private LocalPathProperties localPathProperties;

    /**
     * These autowired setters link the separately bound prefix beans into this object, so their
     * values come from those beans.
     */
    @Autowired
    public void setMinioProperties(MinioProperties minioProperties) {
        this.minioProperties = minioProperties;
    }

    @Autowired
    public void setAliOssProperties(AliOssProperties aliOssProperties) {
        this.aliOssProperties = aliOssProperties;
    }

    @Autowired
    public void setLocalPathProperties(LocalPathProperties localPathProperties) {
        this.localPathProperties = localPathProperties;
    }
}
