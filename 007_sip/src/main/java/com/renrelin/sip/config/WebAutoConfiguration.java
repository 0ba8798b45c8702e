package com.renrelin.sip.config;

import com.baomidou.mybatisplus.autoconfigure.MybatisPlusAutoConfiguration;
import com.renrelin.sip.aspect.ArgInterceptAspect;
import com.renrelin.sip.exception.GlobalDefaultExceptionHandler;
import com.renrelin.sip.repository.ExternalApiCallLogMapper;
import com.renrelin.sip.service.ExternalApiCallLogService;
import com.renrelin.sip.utils.BusinessCodeGenerator;

import org.apache.ibatis.annotations.Mapper;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.Import;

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
}
