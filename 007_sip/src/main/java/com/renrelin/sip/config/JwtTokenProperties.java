/*
 * Binds the jwt-token configuration section and, at startup, copies the validity seconds and app
 * secret into static fields of JwtUtils.
 */
package com.renrelin.sip.config;

import cn.hutool.core.util.ObjectUtil;

import com.renrelin.sip.utils.JwtUtils;

import jakarta.annotation.PostConstruct;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * JWT 令牌配置类
 */
@Data
@Component
//这个就是可以自动去拿application.yml中的值了
@ConfigurationProperties(prefix = "jwt-token")
public class JwtTokenProperties {

    public Integer validSecond;

    public String appSecret;

    /**
     * 初始化jwt相关参数
     */
    @PostConstruct
    public void initJwtParam(){
        // Each value is copied only when it is present, and an empty secret string counts as
        // absent. A missing key leaves the existing JwtUtils static untouched.
        if(ObjectUtil.isNotEmpty(validSecond)){
            JwtUtils.VALID_SECOND = validSecond;
        }
        if(ObjectUtil.isNotEmpty(appSecret)){
            JwtUtils.APP_SECRET = appSecret;
        }
    }
}
