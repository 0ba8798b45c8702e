package com.renrelin.sip.annotation;

import com.renrelin.sip.config.SwaggerAutoConfiguration;
import com.renrelin.sip.config.SwaggerCommandLineRunner;
import com.renrelin.sip.support.SwaggerProperties;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Import;

/**
 * 启用接口文档服务
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@EnableConfigurationProperties(SwaggerProperties.class)
@Import({SwaggerAutoConfiguration.class,
        SwaggerCommandLineRunner.class})
public @interface EnableSwaggerDoc {

}
