package com.renrelin.sip.contract;

import com.renrelin.sip.closure.feign.ContractRebateClient;

import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Configuration;

/**
 * 结案查询合同可结案明细用的 ContractRebateClient（Feign 服务名 contract，即本服务）；
 * 011 的其他结案 Feign 客户端供其他服务调用结案，本服务不注册
 */
@Configuration
@EnableFeignClients(clients = ContractRebateClient.class)
public class ContractRebateFeignConfiguration {
}
