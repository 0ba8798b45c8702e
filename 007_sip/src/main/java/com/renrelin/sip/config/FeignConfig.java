/*
 * Feign request interceptor that copies the token of the current servlet request into a header
 * named token on outgoing Feign calls.
 */
package com.renrelin.sip.config;

import cn.hutool.core.util.ObjectUtil;

import com.renrelin.sip.utils.ServletUtils;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * feign实现请求转发
 */
@Configuration
@Slf4j
public class FeignConfig implements RequestInterceptor {

    @Override
    public void apply(RequestTemplate requestTemplate) {
        ServletRequestAttributes attributes = ServletUtils.getRequestAttributes();
        // If there are no request attributes (ObjectUtil counts null as empty), the call goes out
        // without a token header.
        if(ObjectUtil.isNotEmpty(attributes)) {
            requestTemplate.header("token", ServletUtils.getToken());
        }

    }

}
