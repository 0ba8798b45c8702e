/*
 * Throttles and offloads the expiry-status refresh of per-store display fee rules. Each call tries
 * to set a per-tenant Redis key that lives for 30 seconds. Only the call that sets the key submits
 * a task to the shared thread pool, and that task runs refreshExpiredStatus as a system user.
 * Every other call returns at once. Redis, submission and refresh failures are logged and never
 * thrown to the caller.
 */
package com.renrelin.sip.tpm.guideline.infrastructure.async;

import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.guideline.constants.DisplayFeeRuleConstants;
import com.renrelin.sip.tpm.guideline.domain.displayFee.service.ActivityDisplayFeeRuleService;
import com.renrelin.sip.utils.TenantContextUtil;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

/**
 * 单店陈列费标准状态异步校正器
 */
@Slf4j
@Component
public class ActivityDisplayFeeRuleAsyncStatusUpdater {

    @Resource(name = "threadPoolTaskExecutor")
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;
    @Resource
    private RedisTemplate<String, String> redisTemplate;
    @Resource
    private ActivityDisplayFeeRuleService activityDisplayFeeRuleService;

    public void tryRefreshAsync(LocalDateTime bizTime, TokenUser operator) {
        // A null bizTime falls back to the current local time. The same value is stored as the
        // lock value and handed unchanged to the refresh task.
        LocalDateTime currentBizTime = bizTime == null ? LocalDateTime.now() : bizTime;
        // A blank or missing tenant prefix becomes "default", so all such callers share one lock
        // key.
        String tenantPrefix = StringUtils.defaultIfBlank(TenantContextUtil.getTenantPrefix(), "default");
        String lockKey = "guideline:activityDisplayFeeRule:autoExpire:" + tenantPrefix;
        Boolean success;
        try {
            // Set-if-absent with a 30-second expiry means only the first caller per tenant in that
            // window gets TRUE. The key is never deleted here, so it ends only when it expires.
            success = redisTemplate.opsForValue().setIfAbsent(lockKey, currentBizTime.toString(), 30, TimeUnit.SECONDS);
        } catch (Exception e) {
            log.warn("单店陈列费标准自动失效防抖锁获取失败, tenantPrefix={}", tenantPrefix, e);
            return;
        }
        // Both null and FALSE mean the window is already taken, so nothing is submitted.
        if (!Boolean.TRUE.equals(success)) {
            return;
        }
        try {
            threadPoolTaskExecutor.execute(() -> {
                try {
                    // The task acts as a fixed auto-invalidity user and copies only the caller's
                    // business zone bitmap, when one is present.
                    TokenUser refreshOperator = new TokenUser(DisplayFeeRuleConstants.AUTO_INVALIDITY_USER_ID, "自动失效");
                    if (operator != null && operator.getBusinessZoneBitmap() != null) {
                        refreshOperator.setBusinessZoneBitmap(operator.getBusinessZoneBitmap());
                    }
                    activityDisplayFeeRuleService.refreshExpiredStatus(currentBizTime, refreshOperator);
                } catch (Exception e) {
                    log.error("单店陈列费标准异步状态校正失败, bizTime={}", currentBizTime, e);
                }
            });
        } catch (Exception e) {
            // A failed submission is only logged. The lock stays set, so no other call gets
            // through until it expires.
            log.error("投递单店陈列费标准异步失效任务失败, bizTime={}", currentBizTime, e);
        }
    }
}
