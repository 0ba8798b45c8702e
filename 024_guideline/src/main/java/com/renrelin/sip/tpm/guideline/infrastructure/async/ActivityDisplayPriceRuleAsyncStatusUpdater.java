/*
 * Runs the expiry-status refresh of activity display unit-price rules in the background, debounced
 * per tenant. The caller first claims a Redis key for 30 seconds; a caller that does not claim it
 * does nothing more. The winning call hands a task to the shared thread pool, and that task calls
 * refreshExpiredStatus with a system operator. The caller never waits for the refresh and never
 * sees its exceptions.
 */
package com.renrelin.sip.tpm.guideline.infrastructure.async;

import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.guideline.constants.DisplayPriceRuleConstants;
import com.renrelin.sip.tpm.guideline.domain.displayprice.service.ActivityDisplayPriceRuleService;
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
 * 活动陈列单价规则异步状态校正器
 */
@Slf4j
@Component
public class ActivityDisplayPriceRuleAsyncStatusUpdater {

    @Resource(name = "threadPoolTaskExecutor")
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Resource
    private RedisTemplate<String, String> redisTemplate;

    @Resource
    private ActivityDisplayPriceRuleService activityDisplayPriceRuleService;

    public void tryRefreshAsync(LocalDateTime bizTime, TokenUser operator) {
        // With no bizTime given, the current local time is used. It becomes both the lock value
        // and the time the service refreshes against.
        LocalDateTime currentBizTime = bizTime == null ? LocalDateTime.now() : bizTime;
        // Tenants without a prefix all fall into the shared "default" key.
        String tenantPrefix = StringUtils.defaultIfBlank(TenantContextUtil.getTenantPrefix(), "default");
        String lockKey = "guideline:activityDisplayPriceRule:autoExpire:" + tenantPrefix;

        Boolean success;
        try {
            // The key expires after 30 seconds on its own. Until then, later calls for the same
            // tenant skip the refresh even if their bizTime differs.
            success = redisTemplate.opsForValue().setIfAbsent(lockKey, currentBizTime.toString(), 30, TimeUnit.SECONDS);
        } catch (Exception e) {
            // If Redis cannot be reached, the refresh is skipped rather than run without the lock.
            log.warn("活动陈列单价规则自动失效防抖锁获取失败, tenantPrefix={}", tenantPrefix, e);
            return;
        }
        // Anything other than an explicit TRUE, including null, counts as losing the lock.
        if (!Boolean.TRUE.equals(success)) {
            return;
        }

        try {
            threadPoolTaskExecutor.execute(() -> {
                try {
                    // The operator is rebuilt inside the task and keeps only the caller's business
                    // zone bitmap, if it has one.
                    TokenUser refreshOperator = new TokenUser(DisplayPriceRuleConstants.AUTO_INVALIDITY_USER_ID, "自动失效");
                    if (operator != null && operator.getBusinessZoneBitmap() != null) {
                        refreshOperator.setBusinessZoneBitmap(operator.getBusinessZoneBitmap());
                    }
                    activityDisplayPriceRuleService.refreshExpiredStatus(currentBizTime, refreshOperator);
                } catch (Exception e) {
                    log.error("异步校正活动陈列单价规则状态失败, bizTime={}", currentBizTime, e);
                }
            });
        } catch (Exception e) {
            // If the pool rejects the task, the lock is still held, so the refresh is lost until
            // the key expires.
            log.error("投递活动陈列单价规则异步失效任务失败, bizTime={}", currentBizTime, e);
        }
    }
}
