package com.renrelin.sip.tpm.activity;

import com.renrelin.sip.tpm.activity.feign.client.TpmActivitySfaSyncApiClient;

import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Configuration;

/**
 * 活动同步 SFA 用的 TpmActivitySfaSyncApiClient（Feign 服务名 interfaces）；
 * 019 同包的 ActivityClient 等是其他服务调用本服务用的，本服务不注册
 */
@Configuration
@EnableFeignClients(clients = TpmActivitySfaSyncApiClient.class)
public class SfaSyncFeignConfiguration {
}
