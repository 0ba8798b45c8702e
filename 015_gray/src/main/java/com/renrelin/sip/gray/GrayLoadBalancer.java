/*
 * Picks one service instance per call. It reads a "tag" header from the current servlet request,
 * or else from the load-balancer request context. It groups the instances by their "tag" metadata,
 * with untagged ones under "default", and narrows the candidates to one group. NacosBalancer then
 * makes a weighted random pick from what remains. If any exception is thrown along the way, the
 * pick is made over all instances instead.
 */
package com.renrelin.sip.gray;

import com.alibaba.cloud.nacos.balancer.NacosBalancer;
import com.alibaba.nacos.common.utils.CollectionUtils;
import com.alibaba.nacos.common.utils.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.loadbalancer.DefaultResponse;
import org.springframework.cloud.client.loadbalancer.EmptyResponse;
import org.springframework.cloud.client.loadbalancer.Request;
import org.springframework.cloud.client.loadbalancer.RequestDataContext;
import org.springframework.cloud.client.loadbalancer.Response;
import org.springframework.cloud.loadbalancer.core.NoopServiceInstanceListSupplier;
import org.springframework.cloud.loadbalancer.core.ReactorServiceInstanceLoadBalancer;
import org.springframework.cloud.loadbalancer.core.ServiceInstanceListSupplier;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import reactor.core.publisher.Mono;

@Slf4j
public class GrayLoadBalancer implements ReactorServiceInstanceLoadBalancer {

    private final String serviceId;
    private final ObjectProvider<ServiceInstanceListSupplier> serviceInstanceListSupplierProvider;

    public GrayLoadBalancer(ObjectProvider<ServiceInstanceListSupplier> serviceInstanceListSupplierProvider,
                            String serviceId) {
        this.serviceId = serviceId;
        this.serviceInstanceListSupplierProvider = serviceInstanceListSupplierProvider;
    }

    @Override
    public Mono<Response<ServiceInstance>> choose(Request request) {
        // With no supplier registered, a no-op supplier is used in its place.
        ServiceInstanceListSupplier supplier = serviceInstanceListSupplierProvider.getIfAvailable(NoopServiceInstanceListSupplier::new);
        // Only the first list the supplier emits is used. The cast assumes the request context is
        // a RequestDataContext; any other context type throws ClassCastException here.
        return supplier.get()
                .next()
                .map(instances -> getInstanceResponse(instances, (RequestDataContext) request.getContext()));
    }

    private Response<ServiceInstance> getInstanceResponse(List<ServiceInstance> serviceInstances, RequestDataContext dataCtx) {
        // An empty list yields an EmptyResponse, so no weighted pick is attempted.
        if (serviceInstances.isEmpty()) {
            log.warn("No servers available for service: {}", this.serviceId);
            return new EmptyResponse();
        }
        try {
            // Servlet request attributes, when bound to this thread, take precedence over the
            // client request headers. The servlet header may be null; the isNotBlank check below
            // treats null like no tag.
            ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            String headTag = "";
            if (null != attributes) {
                log.info("get head from attributes");
                headTag = attributes.getRequest().getHeader("tag");
            } else if (null != dataCtx && dataCtx.getClientRequest() != null) {
                // Only the first value of a repeated tag header is used.
                List<String> tagHeaders = dataCtx.getClientRequest().getHeaders().get("tag");
                if (CollectionUtils.isNotEmpty(tagHeaders)) {
                    headTag = tagHeaders.get(0);
                }
            }
            List<ServiceInstance> instancesToChoose = serviceInstances;
            //按实例元数据中的 tag 分组，无 tag 的实例归入 default
            Map<String, List<ServiceInstance>> instancesGroupBy = serviceInstances.stream().collect(Collectors.groupingBy(
                    serviceInstance -> Optional.ofNullable(serviceInstance.getMetadata().get("tag")).orElse("default")));
            // Filtering applies only when there are at least two groups; with a single group,
            // every instance stays a candidate whatever the header says. Example: instances tagged
            // gray plus untagged ones give the groups {gray, default}. Header "gray" picks the
            // gray group, while header "blue" falls back to default. If the fallback group is also
            // absent, all instances remain.
            if (StringUtils.isNotBlank(headTag) && instancesGroupBy.keySet().size() > 1) {
                log.info("call service tag:{}", headTag);
                List<ServiceInstance> sameClusterInstances = instancesGroupBy.get(headTag);
                if (CollectionUtils.isEmpty(sameClusterInstances)) {
                    log.info("call service tag:default");
                    sameClusterInstances = instancesGroupBy.get("default");
                }
                if (!CollectionUtils.isEmpty(sameClusterInstances)) {
                    log.info("call filter service");
                    instancesToChoose = sameClusterInstances;
                }
            } else if (instancesGroupBy.keySet().size() > 1) {
                List<ServiceInstance> sameClusterInstances = instancesGroupBy.get("default");
                if (!CollectionUtils.isEmpty(sameClusterInstances)) {
                    log.info("call service tag:default,headTag:{},tags:{}", headTag, instancesGroupBy.keySet());
                    instancesToChoose = sameClusterInstances;
                }
            } else {
                log.info("call service all");
            }
            ServiceInstance instance = NacosBalancer.getHostByRandomWeight3(instancesToChoose);
            return new DefaultResponse(instance);
        } catch (Exception e) {
            log.warn("nacos LoadBalancer error", e);
            // The fallback ignores tags and picks by weight over the full list.
            return new DefaultResponse(NacosBalancer.getHostByRandomWeight3(serviceInstances));
        }
    }
}
