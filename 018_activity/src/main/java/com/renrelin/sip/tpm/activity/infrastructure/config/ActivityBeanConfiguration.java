/*
 * Registers the module's outward ActivityClientApi as a Spring bean by building
 * ActivityClientApiServiceImpl from five domain services that the container injects by type.
 * Because of @Primary, if the context holds more than one ActivityClientApi bean, injection by
 * type resolves to this local implementation.
 */
package com.renrelin.sip.tpm.activity.infrastructure.config;

import com.renrelin.sip.tpm.activity.application.client.impl.ActivityClientApiServiceImpl;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityPaymentService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityService;
import com.renrelin.sip.tpm.activity.domain.activityWarnRefresh.service.ActivityWarnRefreshService;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectService;
import com.renrelin.sip.tpm.activity.domain.sales.service.ShipmentAndExecResultSellOutService;
import com.renrelin.sip.tpm.activity.feign.api.ActivityClientApi;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

/**
 * 促销活动客户端 Bean 配置。
 */
@Configuration
public class ActivityBeanConfiguration {

    /**
     * 提供活动模块对外 Feign 客户端 Bean。
     *
     * @param activityPaymentServiceImpl 活动付款服务
     * @param projectService 项目服务
     * @param activityService 活动服务
     * @param shipmentAndExecResultSellOutServiceImpl 出货及执行结果动销服务
     * @param activityWarnRefreshService 活动预警刷新服务
     * @return 活动模块对外 Feign 客户端
     */
    @Primary
    @Bean
    public ActivityClientApi activityClientApi(ActivityPaymentService activityPaymentServiceImpl,
                                               ProjectService projectService,
                                               ActivityService activityService,
                                               ShipmentAndExecResultSellOutService shipmentAndExecResultSellOutServiceImpl,
                                               ActivityWarnRefreshService activityWarnRefreshService) {
        // Arguments are passed by position, so their order must match the
        // ActivityClientApiServiceImpl constructor. Parameter names such as
        // activityPaymentServiceImpl matter only when several beans share a type, because Spring
        // then uses the name to pick among them.
        return new ActivityClientApiServiceImpl(
                activityPaymentServiceImpl,
                projectService,
                activityService,
                shipmentAndExecResultSellOutServiceImpl,
                activityWarnRefreshService);
    }
}
