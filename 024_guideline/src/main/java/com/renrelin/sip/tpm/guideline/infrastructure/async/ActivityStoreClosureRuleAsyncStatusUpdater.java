/*
 * Triggers the expiry-status refresh of activity store closure rules asynchronously, at most once
 * per tenant per minute of business time. The Redis lock key joins the tenant prefix with bizTime
 * cut to the minute, and it expires after one minute. Only the call that sets the key submits a
 * pool task, and that task calls refreshExpiredStatus as a system operator. Lock, submission and
 * refresh errors are logged and swallowed.
 */
package com.renrelin.sip.tpm.guideline.infrastructure.async;

import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.guideline.constants.StoreClosureRuleConstants;
import com.renrelin.sip.tpm.guideline.domain.storeclosure.service.ActivityStoreClosureRuleService;
import com.renrelin.sip.utils.TenantContextUtil;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

/**
 * 活动门店结案规则异步状态校正器
 */
@Slf4j
@Component
public class ActivityStoreClosureRuleAsyncStatusUpdater {

    /**
     * Minute precision means calls whose bizTime falls in the same minute map to the same lock
     * key.
     */
    private static final DateTimeFormatter LOCK_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

    @Resource(name = "threadPoolTaskExecutor")
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Resource
    private RedisTemplate<String, String> redisTemplate;

    @Resource
    private ActivityStoreClosureRuleService activityStoreClosureRuleService;

    public void tryRefreshAsync(LocalDateTime bizTime, TokenUser operator) {
        // A null bizTime uses the current time. That time picks the minute in the key and is
        // passed to the service.
        LocalDateTime currentBizTime = bizTime == null ? LocalDateTime.now() : bizTime;
        // A blank tenant prefix is replaced by "default".
        String tenantPrefix = StringUtils.defaultIfBlank(TenantContextUtil.getTenantPrefix(), "default");
        // Because the minute is part of the key, a bizTime of 10:05:59 and one of 10:06:00 give
        // keys ending in 1005 and 1006. Both calls acquire a lock, even when they arrive a second
        // apart.
        String lockKey = "guideline:activityStoreClosureRule:autoExpire:" + tenantPrefix + ":" + currentBizTime.format(LOCK_TIME_FORMATTER);
        Boolean success;
        try {
            // The stored value is a constant "1", and the one-minute expiry clears stale keys.
            success = redisTemplate.opsForValue().setIfAbsent(lockKey, "1", 1, TimeUnit.MINUTES);
        } catch (Exception e) {
            log.warn("活动门店结案规则自动失效防抖锁获取失败, tenantPrefix={}", tenantPrefix, e);
            return;
        }
        // A null or FALSE result means this tenant and minute were already claimed.
        if (!Boolean.TRUE.equals(success)) {
            return;
        }

        try {
            threadPoolTaskExecutor.execute(() -> {
                try {
                    // The refresh runs as the fixed auto-invalidity user and inherits only the
                    // caller's business zone bitmap, when it is not null.
                    TokenUser refreshOperator = new TokenUser(StoreClosureRuleConstants.AUTO_INVALIDITY_USER_ID, "自动失效");
                    if (operator != null && operator.getBusinessZoneBitmap() != null) {
                        refreshOperator.setBusinessZoneBitmap(operator.getBusinessZoneBitmap());
                    }
                    activityStoreClosureRuleService.refreshExpiredStatus(currentBizTime, refreshOperator);
                } catch (Exception e) {
                    log.error("异步校正活动门店结案规则状态失败, bizTime={}", currentBizTime, e);
                }
            });
        } catch (Exception e) {
            // A rejected submission leaves that minute's key set, so a retry for the same tenant
            // and minute is blocked until the key expires.
            log.error("投递活动门店结案规则异步失效任务失败, bizTime={}", currentBizTime, e);
        }
    }
}
