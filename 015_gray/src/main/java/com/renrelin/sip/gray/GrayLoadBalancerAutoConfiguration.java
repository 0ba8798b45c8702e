/*
 * Supplies the gray load balancer bean for each load-balancer client's child context, built lazily
 * from that client's service instance list supplier.
 */
package com.renrelin.sip.gray;

import org.springframework.cloud.loadbalancer.core.ReactorServiceInstanceLoadBalancer;
import org.springframework.cloud.loadbalancer.core.ServiceInstanceListSupplier;
import org.springframework.cloud.loadbalancer.support.LoadBalancerClientFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;

/**
 * @Description 各服务负载均衡子上下文的默认配置：使用灰度负载均衡器（不加 @Configuration，以免被组件扫描进主上下文）
 */
public class GrayLoadBalancerAutoConfiguration {

    @Bean
    public ReactorServiceInstanceLoadBalancer grayLoadBalancer(Environment environment, LoadBalancerClientFactory loadBalancerClientFactory) {
        // Inside a per-client child context this property holds the client's service name, which
        // selects the matching instance supplier.
        String name = environment.getProperty(LoadBalancerClientFactory.PROPERTY_NAME);
        return new GrayLoadBalancer(loadBalancerClientFactory.getLazyProvider(name, ServiceInstanceListSupplier.class), name);
    }
}
