/*
 * Checks that the current user holds at least one configured menu code before running any method
 * annotated with ArgIntercept, or any method of a class annotated with it. The class-level advice
 * skips methods that carry their own annotation and hands the class's annotation to the
 * method-level check, so a method annotation overrides its class's. The user's function codes are
 * read from Redis as a JSON string list, under "FUNC_CODE-" plus the user id taken from the
 * request token. Spring registers the aspect only when auth-filter.aopFilter is "true".
 */
package com.renrelin.sip.aspect;

import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONUtil;

import com.renrelin.sip.annotation.ArgIntercept;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.JwtUtils;
import com.renrelin.sip.utils.ServletUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.annotation.Order;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Slf4j
@Aspect
@Component
@Order(1)
@ConditionalOnProperty(prefix = "auth-filter", name = "aopFilter", havingValue = "true")
public class ArgInterceptAspect {

    /**
     * @description
     * 校验当前用户在缓存中的功能编码是否包含注解中任一菜单编码 不包含则拒绝访问
     */
    @Before("@within(argIntercept) && !@annotation(com.renrelin.sip.annotation.ArgIntercept)")
    public void beforeClassWithArgIntercept(JoinPoint joinPoint, ArgIntercept argIntercept) {
        // Runs the same check with the class's annotation. The pointcut's exclusion stops both
        // advices from running on one method.
        beforeMethodWithArgIntercept(joinPoint, argIntercept);
    }

    /**
     * @description
     * 校验当前用户在缓存中的功能编码是否包含注解中任一菜单编码 不包含则拒绝访问
     */
    @Before("@annotation(argIntercept)")
    public void beforeMethodWithArgIntercept(JoinPoint joinPoint, ArgIntercept argIntercept) {
        log.info("{}方法执行拦截策略;", joinPoint.getSignature().toShortString());
        // If required is false or menuCodes is blank, no lookup is made and the call goes ahead.
        if (argIntercept != null && argIntercept.required()) {
            String menuCodes = argIntercept.menuCodes();
            if (StringUtils.isNotBlank(menuCodes)) {
                // The Redis template is fetched from the context on every call rather than
                // injected.
                RedisTemplate<String, String> redisTemplate = (RedisTemplate<String, String>)SpringUtil.getBean("redisTemplate");
                String redisResult = redisTemplate.opsForValue()
                        .get("FUNC_CODE-" + JwtUtils.checkToken(ServletUtils.getToken()).getUserId());
                // A missing or blank Redis value gives an empty list, so no code can match below.
                List<String> userFunctions = StringUtils.isNotBlank(redisResult) ? JSONUtil.toList(redisResult, String.class) : new ArrayList<>(0);
                // Both sides are trimmed and compared case-sensitively after splitting on commas.
                // For example, menuCodes "a, b" matches a user list ["b"] but not ["B"].
                boolean anyMatch = Arrays.asList(menuCodes.split(",")).stream().anyMatch(menuCode -> userFunctions.stream()
                        .anyMatch(func -> StringUtils.equals(StringUtils.trim(func), StringUtils.trim(menuCode))));
                // Asserts.fail gets true only when none of the annotation's codes were found among
                // the user's codes.
                Asserts.fail(!anyMatch, "无权限访问!");
            }
        }
    }
}
