/*
 * Builds sequential business codes from a Redis counter. Each call builds a key from the code
 * type, an optional prefix, optional parameters and a formatted date, and increments that key
 * atomically. It then fills the enum's MessageFormat pattern with the parameters, the date and the
 * counter value.
 */
package com.renrelin.sip.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.renrelin.sip.enums.BusinessCode;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 业务编码生成器
 */
@Component
public class BusinessCodeGenerator {

    private BusinessCodeGenerator() {
    }

    /**
     * 生成业务编码
     */
    public static String generateCode(BusinessCode codeEnum, Object... arguments) {
        // Uses the current time as the date and no key prefix.
        return BusinessCodeGenerator.generateCode(codeEnum, new Date(), arguments);
    }

    /**
     * 生成业务编码
     */
    public static String generateCode(BusinessCode codeEnum, Date date, Object... arguments) {
        return BusinessCodeGenerator.generateCode(codeEnum, null, date, arguments);
    }

    /**
     * 生成业务编码
     */
    public static String generateCode(BusinessCode codeEnum, String keyPrefix, Date date, Object... arguments) {
        StringBuilder key = new StringBuilder("business:code:");
        key.append(codeEnum.getBusinessType());
        if (StrUtil.isNotBlank(keyPrefix)) {
            key.append(":").append(keyPrefix);
        }

        // Arguments beyond getParamsSize are dropped and missing ones are padded with empty
        // strings, so the list then holds paramsSize entries; paramsSize 2 with the single
        // argument "A" gives ["A", ""].
        List<Object> argumentList = Arrays.stream(arguments).limit(codeEnum.getParamsSize()).collect(Collectors.toList());
        if (codeEnum.getParamsSize() != argumentList.size()) {
            int missing = codeEnum.getParamsSize() - argumentList.size();
            for (int i = 0; i < missing; i++) {
                argumentList.add("");
            }
        }
        // When the key includes parameters they are joined with colons, so ["A", ""] appends
        // ":A:"; otherwise all parameter values share one counter.
        if (codeEnum.keyContainsParameters() && CollUtil.isNotEmpty(argumentList)) {
            String argumentStrings = argumentList.stream().map(Object::toString).collect(Collectors.joining(":"));
            key.append(":").append(argumentStrings);
        }
        // The formatted date puts the counter into a time bucket, and a new bucket's key counts
        // from 1. The date is also passed to the pattern right after the parameters.
        if (date != null) {
            String dateFormat = DateUtil.format(date, codeEnum.getKeyDateFormat());
            key.append(":").append(dateFormat);
            argumentList.add(date);
        }
        RedisTemplate<String, String> redisTemplate = (RedisTemplate<String, String>) SpringUtil.getBean("redisTemplate");
        Long increment = redisTemplate.opsForValue().increment(key.toString(), 1);
        // The counter is the last pattern argument: with two parameters and a date it is {3}, and
        // with no date it is {2}.
        argumentList.add(increment);

        return MessageFormat.format(codeEnum.getCodeFormat(), argumentList.toArray());
    }

}
