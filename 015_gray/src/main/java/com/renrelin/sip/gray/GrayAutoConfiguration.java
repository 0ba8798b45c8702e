package com.renrelin.sip.gray;

import com.alibaba.cloud.nacos.ConditionalOnNacosDiscoveryEnabled;

import org.springframework.cloud.loadbalancer.annotation.LoadBalancerClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * @Description 灰度负载均衡自动配置
 * GrayLoadBalancer 按 Nacos 实例元数据（tag、nacos.weight）选实例，仅在 Nacos 服务发现开启时生效
 */
@Configuration
@ConditionalOnNacosDiscoveryEnabled
@ComponentScan(value = "com.renrelin.sip.gray")
@LoadBalancerClients(defaultConfiguration = GrayLoadBalancerAutoConfiguration.class)
public class GrayAutoConfiguration {
}
