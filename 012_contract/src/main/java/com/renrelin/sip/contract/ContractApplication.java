/*
 * Boots one Spring Boot service that runs both contract and closure code. Component scanning
 * covers both packages, and MyBatis mappers come from their repository packages plus a shared one.
 * Feign clients come from the four listed client packages and from the imported activity and
 * payment configurations.
 */
package com.renrelin.sip.contract;

import com.renrelin.sip.tpm.activity.feign.config.ActivityFeignConfiguration;
import com.renrelin.sip.tpm.payment.feign.config.PaymentFeignConfiguration;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Import;

/**
 * 合同服务启动类（含结案；Feign 服务名 contract 与 closure）
 */
@SpringBootApplication(scanBasePackages = {"com.renrelin.sip.contract", "com.renrelin.sip.closure"})
@MapperScan({"com.renrelin.sip.contract.domain.**.repository", "com.renrelin.sip.closure.domain.**.repository",
        "com.renrelin.sip.repository"})
@EnableFeignClients(basePackages = {"com.renrelin.sip.dataCenter.client", "com.renrelin.sip.sys.client",
        "com.renrelin.sip.onlinecontract.client", "com.renrelin.sip.common.client"})
@Import({ActivityFeignConfiguration.class, PaymentFeignConfiguration.class})
public class ContractApplication {

    public static void main(String[] args) {
        SpringApplication.run(ContractApplication.class, args);
    }
}
