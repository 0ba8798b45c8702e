/*
 * Starts the budget service. It scans components in two package trees, registers MyBatis mappers
 * found in any repository package under tpm.budget.domain and in the shared repository package,
 * and enables Feign clients in three client packages.
 */
package com.renrelin.sip.budget;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;

/**
 * 预算服务启动类（Feign 服务名 budget-update）
 */
@SpringBootApplication(scanBasePackages = {"com.renrelin.sip.tpm.budget", "com.renrelin.sip.budget"})
@MapperScan({"com.renrelin.sip.tpm.budget.domain.**.repository", "com.renrelin.sip.repository"})
@EnableFeignClients(basePackages = {"com.renrelin.sip.dataCenter.client", "com.renrelin.sip.sys.client", "com.renrelin.sip.common.client"})
public class BudgetApplication {

    public static void main(String[] args) {
        SpringApplication.run(BudgetApplication.class, args);
    }
}
