package com.renrelin.sip.gray;

import org.springframework.cloud.loadbalancer.annotation.LoadBalancerClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * @Description 灰度负载均衡自动配置
 */
@Configuration
@ComponentScan(value = "com.renrelin.sip.gray")
@LoadBalancerClients(defaultConfiguration = GrayLoadBalancerAutoConfiguration.class)
public class GrayAutoConfiguration {
}
