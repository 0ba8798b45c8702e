/*
 * Reads the database id from configuration and uses it in two ways: it is copied to a static field
 * in MybatisPlusUtil after injection, and it is passed to both interceptor beans. The MyBatis-Plus
 * pagination interceptor takes its dialect from that id, and the SQL-rewriting MybatisInterceptor
 * gets the same id. The whole class only loads when PaginationInnerInterceptor is on the
 * classpath.
 */
package com.renrelin.sip.config;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.renrelin.sip.utils.MybatisPlusUtil;

import jakarta.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Mybatis分页配置类
 */
@Configuration
@ConditionalOnClass({PaginationInnerInterceptor.class})
public class MybatisPlusConfig {


    // Defaults to an empty string when the property is absent.
    @Value("${mybatis-plus.configuration.database-id:}")
    private String dbType;

    @PostConstruct
    public void setAccessKey() {
        // PostConstruct runs after field injection, so the static field receives the configured
        // value.
        MybatisPlusUtil.databaseId = dbType;
    }

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.getDbType(dbType)));
        return interceptor;
    }

    @Bean
    public MybatisInterceptor mybatisInterceptor() {
        return new MybatisInterceptor(dbType);
    }
}
