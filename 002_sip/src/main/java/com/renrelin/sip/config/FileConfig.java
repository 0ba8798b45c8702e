/*
 * Chooses the FileService implementation that matches the configured storage type and registers it
 * as a Spring bean. The whole FileProperties object is passed to the chosen implementation, so
 * each one reads its own nested settings from it.
 */
package com.renrelin.sip.config;

import com.renrelin.sip.service.FileService;
import com.renrelin.sip.service.impl.AliOssFileServiceImpl;
import com.renrelin.sip.service.impl.LocalFileServiceImpl;
import com.renrelin.sip.service.impl.MinioFileServiceImpl;

import jakarta.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Slf4j
@Configuration
public class FileConfig {

    @Resource
    private FileProperties fileProperties;

    @Bean
    public FileService getFileService() {
        // A missing type defaults to LOCAL_PATH in FileProperties.
        switch (fileProperties.getType()) {
            case MINIO:
                return new MinioFileServiceImpl(fileProperties);
            case ALI_OSS:
                return new AliOssFileServiceImpl(fileProperties);
            case LOCAL_PATH:
                return new LocalFileServiceImpl(fileProperties);
            // GITEE has no case above, so it lands here: a warning with the full properties is
            // logged and control falls through to the null return below.
            default:
                log.warn("配置信息异常" + fileProperties);
        }
        return null;
    }
}
