/*
 * Starts the write-off service as a Spring Boot application that scans only its own package. It
 * registers MyBatis mappers found under the two repository package patterns and enables Feign
 * clients from five packages for calls to other services.
 */
package com.renrelin.sip.tpm.payment;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;

/**
 * 核销服务启动类（Feign 服务名 payment）
 */
@SpringBootApplication(scanBasePackages = "com.renrelin.sip.tpm.payment")
@MapperScan({"com.renrelin.sip.tpm.payment.domain.**.repository", "com.renrelin.sip.repository"})
@EnableFeignClients(basePackages = {"com.renrelin.sip.dataCenter.client", "com.renrelin.sip.sys.client", "com.renrelin.sip.common.client",
        "com.renrelin.sip.tpm.activity.feign.client", "com.renrelin.sip.tpm.budget.client"})
public class PaymentApplication {

    public static void main(String[] args) {
        SpringApplication.run(PaymentApplication.class, args);
    }
}
