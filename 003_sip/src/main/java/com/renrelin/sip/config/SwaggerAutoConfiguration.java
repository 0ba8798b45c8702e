/*
 * Builds the OpenAPI document bean, active when swagger.enabled is true or unset and the gateway
 * auto-configuration class is absent. The title comes from SwaggerProperties, two server entries
 * reach this instance directly or via the gateway, and three header API-key schemes are declared.
 */
package com.renrelin.sip.config;

import com.renrelin.sip.support.SwaggerProperties;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.security.SecurityRequirement;
import io.swagger.v3.oas.models.security.SecurityScheme;
import io.swagger.v3.oas.models.servers.Server;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = "swagger.enabled", havingValue = "true", matchIfMissing = true)
@ConditionalOnMissingClass({"org.springframework.cloud.gateway.config.GatewayAutoConfiguration"})
@RequiredArgsConstructor
public class SwaggerAutoConfiguration {

    private final SwaggerProperties swaggerProperties;
    private final ServiceInstance serviceInstance;

    // No default is given, so startup fails if server.port cannot be resolved.
    @Value("${server.port}")
    private String serverPort;

    @Bean
    public OpenAPI springOpenApi() {
        OpenAPI openApi = new OpenAPI().info(new Info().title(swaggerProperties.getTitle()));
        List<Server> serverList = new ArrayList<>();
        // Looks up this service's gateway route by service id; with no matching entry the gateway
        // URL ends in "/null".
        String path = swaggerProperties.getServices().get(serviceInstance.getServiceId());
        serverList.add(new Server().description("不走网关").url("http://" + serviceInstance.getHost() + ":" + serverPort));
        serverList.add(new Server().description("走网关").url(swaggerProperties.getGateway() + "/" + path));
        openApi.servers(serverList);
        //添加请求头认证方案
        Components components = new Components();
        components.addSecuritySchemes("tenantprefix", new SecurityScheme().type(SecurityScheme.Type.APIKEY).name("tenantprefix").description("租户前缀").in(SecurityScheme.In.HEADER));
        components.addSecuritySchemes("token", new SecurityScheme().type(SecurityScheme.Type.APIKEY).name("token").description("token令牌").in(SecurityScheme.In.HEADER));
        components.addSecuritySchemes("tag", new SecurityScheme().type(SecurityScheme.Type.APIKEY).name("tag").description("服务标签").in(SecurityScheme.In.HEADER));
        openApi.components(components);
        // One requirement naming token and tag makes both headers apply to every operation;
        // tenantprefix is only declared.
        openApi.addSecurityItem(new SecurityRequirement().addList("token").addList("tag"));
        return openApi;
    }
}
