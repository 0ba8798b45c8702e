/*
 * Auto-configuration that runs after MyBatis-Plus auto-configuration and scans @Mapper interfaces
 * in the package of ExternalApiCallLogMapper. It imports the module's configuration and component
 * classes and registers one WebMvcConfigurer. That configurer adds an interceptor that reads the
 * current TokenUser through a TokenService before each handler and, when one is found, puts it
 * into the context. The request always proceeds, whether or not a user was found.
 */
package com.renrelin.sip.config;

import com.baomidou.mybatisplus.autoconfigure.MybatisPlusAutoConfiguration;
import com.renrelin.sip.aspect.ArgInterceptAspect;
import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.exception.GlobalDefaultExceptionHandler;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.repository.ExternalApiCallLogMapper;
import com.renrelin.sip.service.ExternalApiCallLogService;
import com.renrelin.sip.utils.BusinessCodeGenerator;

import org.apache.ibatis.annotations.Mapper;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * 注册本模块的配置类、组件与外部接口日志Mapper
 */
@AutoConfiguration(after = MybatisPlusAutoConfiguration.class)
@MapperScan(basePackageClasses = ExternalApiCallLogMapper.class, annotationClass = Mapper.class)
@Import({FeignConfig.class, RestTemplateConfig.class, ExternalApiLogAsyncConfig.class, JsonSerializerConfig.class,
        ThymeleafConfig.class, DisposeProperties.class, JwtTokenProperties.class, ExternalApiLogProperties.class,
        GlobalDefaultExceptionHandler.class, ExternalApiCallLogService.class, ArgInterceptAspect.class,
        BusinessCodeGenerator.class})
public class WebAutoConfiguration {

    /**
     * 每个请求把网关传来的登录用户及业务单元初始化到Context（TokenService.initTokenUserToContext）
     */
    @Bean
    public WebMvcConfigurer tokenUserContextConfigurer() {
        // An empty anonymous class is enough to get an instance whose inherited methods read the
        // user; one instance is created per bean and shared by every request.
        TokenService tokenService = new TokenService() {
        };
        return new WebMvcConfigurer() {
            @Override
            public void addInterceptors(InterceptorRegistry registry) {
                registry.addInterceptor(new HandlerInterceptor() {
                    @Override
                    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
                        // When no user can be read from the request, the context is left untouched
                        // rather than the request being rejected.
                        TokenUser tokenUser = tokenService.getTokenUser();
                        if (tokenUser != null) {
                            tokenService.initTokenUserToContext(tokenUser, true);
                        }
                        // Always true, so this interceptor never stops a request; a missing user
                        // only means the context is not filled.
                        return true;
                    }
                });
            }
        };
    }
}
