/*
 * Starts the trade policy service. Component scanning is limited to
 * com.renrelin.sip.tpm.guideline, and MyBatis mappers are found under every domain repository
 * package. Feign clients come only from the four listed client packages, so a client in any other
 * package must have its package added here. @EnableAsync runs @Async methods on an executor such
 * as the one ThreadPoolConfig registers as taskExecutor.
 */
package com.renrelin.sip.tpm.guideline;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * 商贸政策服务启动类（Feign 服务名 guideline）
 */
@EnableAsync
@SpringBootApplication(scanBasePackages = "com.renrelin.sip.tpm.guideline")
@MapperScan("com.renrelin.sip.tpm.guideline.domain.**.repository")
@EnableFeignClients(basePackages = {"com.renrelin.sip.dataCenter.client", "com.renrelin.sip.sys.client",
        "com.renrelin.sip.tpm.activity.feign.client", "com.renrelin.sip.common.client"})
public class GuidelineApplication {

    // Boots the Spring context with the scanning, mapper and Feign settings declared on this
    // class.
    public static void main(String[] args) {
        SpringApplication.run(GuidelineApplication.class, args);
    }
}
