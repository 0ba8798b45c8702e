/*
 * Builds activity type codes by joining a fixed prefix, the date in basic ISO form and a per-date
 * sequence taken from the Redis cache; the no-argument form uses today's date.
 */
package com.renrelin.sip.tpm.activity.domain.activityType.service;

import com.renrelin.sip.tpm.activity.infrastructure.cache.ActivityTypeCodeRedisCache;

import jakarta.annotation.Resource;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.springframework.stereotype.Service;

/**
 * 活动类型编码生成服务
 */
@Service
public class ActivityTypeCodeServiceImpl implements ActivityTypeCodeService {

    private static final String CODE_PREFIX = "HDLX";
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.BASIC_ISO_DATE;

    @Resource
    private ActivityTypeCodeRedisCache activityTypeCodeRedisCache;

    @Override
    public String generateCode() {
        return generateCode(LocalDate.now());
    }

    @Override
    public String generateCode(LocalDate date) {
        long sequence = activityTypeCodeRedisCache.nextSequence(date);
        String dateStr = date.format(DATE_FORMATTER);
        // The sequence is zero-padded to three digits, so 7 becomes 007, while a sequence above
        // 999 prints all its digits and makes the code longer.
        return String.format("%s-%s-%03d", CODE_PREFIX, dateStr, sequence);
    }
}
