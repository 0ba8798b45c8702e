/*
 * Starts the activity service as a Spring Boot application. Components are scanned only under the
 * activity package. MyBatis mappers come from every domain repository package and from the shared
 * repository package, and Feign clients come from the listed client packages. The payment Feign
 * configuration lies outside the scanned package, so it is imported explicitly. @EnableAsync turns
 * on @Async methods.
 */
package com.renrelin.sip.tpm.activity;

import com.renrelin.sip.tpm.payment.feign.config.PaymentFeignConfiguration;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * 活动服务启动类（Feign 服务名 activity）
 */
@EnableAsync
@SpringBootApplication(scanBasePackages = "com.renrelin.sip.tpm.activity")
@MapperScan({"com.renrelin.sip.tpm.activity.domain.**.repository", "com.renrelin.sip.repository"})
@EnableFeignClients(basePackages = {"com.renrelin.sip.dataCenter.client", "com.renrelin.sip.sys.client",
        "com.renrelin.sip.common.client", "com.renrelin.sip.onlinecontract.client", "com.renrelin.sip.tpm.budget.client",
        "com.renrelin.sip.closure.feign", "com.renrelin.sip.tpm.guideline.feign.client"})
@Import(PaymentFeignConfiguration.class)
public class ActivityApplication {

    public static void main(String[] args) {
        SpringApplication.run(ActivityApplication.class, args);
    }

}
