/*
 * Registers tenant and business-zone components, only when both the Spring MVC WebMvcConfigurer
 * class and the dynamic-datasource auto-configuration are on the classpath. The tenant web
 * interceptor is added when both tenant switches are on. The business-zone MyBatis interceptor and
 * its ignore aspect are created only when sip.business-zone.enabled is true. Redisson gets a
 * string codec, and a Redis change listener is created for the REDIS_EVENTS sync mode.
 */
package com.renrelin.sip.config;

import com.renrelin.sip.aspect.IgnoreBuInterceptorAspect;
import com.renrelin.sip.listener.BusinessZoneChangeListener;
import com.renrelin.sip.utils.BusinessZoneCacheUtil;

import jakarta.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.redisson.api.RedissonClient;
import org.redisson.client.codec.StringCodec;
import org.redisson.spring.starter.RedissonAutoConfigurationCustomizer;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.data.redis.RedisProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 多租户配置
 */
@Slf4j
@Configuration
@ConditionalOnClass(name = {
		"org.springframework.web.servlet.config.annotation.WebMvcConfigurer",
		"com.baomidou.dynamic.datasource.spring.boot.autoconfigure.DynamicDataSourceAutoConfiguration"})
public class TenantConfig implements WebMvcConfigurer {

	@Resource
	private TenantsProperties tenantsProperties;

	@Resource
	private BusinessZoneProperties businessZoneProperties;

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// Boolean.TRUE.equals treats a null flag as off, so both tenant switches must be
		// explicitly true.
		if (Boolean.TRUE.equals(tenantsProperties.getTenantsEnabled()) && Boolean.TRUE.equals(tenantsProperties.getTenantsMultiDatasource())) {
			// Covers every request path except the configured ignored paths.
			registry.addInterceptor(new TenantInterceptor(tenantsProperties)).addPathPatterns("/**")
					.excludePathPatterns(tenantsProperties.getIgnoredPaths());
			log.info("初始化租户拦截器成功!,租户列表:{}", tenantsProperties.getTenants().keySet());
		}
	}

	@Bean
	@ConditionalOnProperty(prefix = "sip.business-zone", name = "enabled", havingValue = "true")
	public BusinessZoneInterceptor buInterceptor() {
		// The interceptor and the aspect share the same enabled switch. The aspect is what turns
		// @IgnoreBuInterceptor into the context flag that the interceptor checks.
		return new BusinessZoneInterceptor(businessZoneProperties);
	}

	@Bean
	@ConditionalOnProperty(prefix = "sip.business-zone", name = "enabled", havingValue = "true")
	public IgnoreBuInterceptorAspect ignoreBuInterceptorAspect() {
		return new IgnoreBuInterceptorAspect();
	}

	@Bean
	public RedissonAutoConfigurationCustomizer redissonCustomizer() {
		// Values stored through the auto-configured Redisson client are read and written as plain
		// strings.
		return config -> config.setCodec(new StringCodec());
	}

	@Bean
	@ConditionalOnProperty(prefix = "sip.business-zone", name = "cacheType", havingValue = "REDIS_EVENTS", matchIfMissing = true)
	public BusinessZoneChangeListener redisKeyChangeListener(
			RedissonClient redissonClient, RedisConnectionFactory redisConnectionFactory, RedisProperties redisProperties,
			BusinessZoneCacheUtil businessZoneCacheUtil) {
		return new BusinessZoneChangeListener(redissonClient, redisConnectionFactory, redisProperties.getDatabase(), businessZoneProperties, businessZoneCacheUtil);
	}
}
