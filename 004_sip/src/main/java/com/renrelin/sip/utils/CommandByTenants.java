/*
 * Runs a caller-supplied task once for each tenant whose status is 1, passing it the tenant
 * prefix. Before each call it writes tenant attachments into ServiceContext and pushes the
 * tenant's data source; afterwards it clears the data source and the prefix attachment. A
 * non-blank lock key takes a per-tenant Redisson lock, named key plus ":" plus prefix, around the
 * task.
 */
package com.renrelin.sip.utils;

import cn.hutool.core.util.StrUtil;

import com.baomidou.dynamic.datasource.toolkit.DynamicDataSourceContextHolder;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.config.TenantInfo;
import com.renrelin.sip.config.TenantsProperties;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class CommandByTenants {

    @Resource
    private TenantsProperties tenantsProperties;

    @Resource
    private RedissonClient redissonClient;

    /**
     * Shortcut with no prefix filter and no lock.
     */
    public void run(Function<String, Boolean> function) {
        run(null, function, null);
    }

    public void run(Function<String, Boolean> function, String lockKey) {
        run(null, function, lockKey);
    }

    /**
     * Tenants are handled one after another on the calling thread, so the context set for one
     * tenant is reset before the next.
     */
    public void run(List<String> tenantPrefix, Function<String, Boolean> function, String lockKey) {
        List<TenantInfo> currentTenants = tenantsProperties.getTenantInfos(tenantPrefix).stream().filter((item) -> item.getTenantStatus().equals(1)).collect(Collectors.toList());

        for (TenantInfo tenantInfo : currentTenants) {
            log.info("当前租户:{}, 开始执行多租户任务", tenantInfo.getTenantPrefix());
            RLock lock = null;
            boolean isLocked = false;

            // 加锁
            if (StrUtil.isNotBlank(lockKey)) {
                log.info("当前任务加锁, lockKey:{}", lockKey);
                lock = redissonClient.getLock(lockKey + ":" + tenantInfo.getTenantPrefix());
                // tryLock() with no arguments does not wait; it returns false at once when another
                // holder already has this tenant's lock.
                isLocked = lock.tryLock();
                Asserts.fail(!isLocked, lockKey + "当前任务已经有在执行,请勿重复调用");
            }

            try {
                log.info("当前租户:{}, 写入微服务上下文,并切换数据源", tenantInfo.getTenantPrefix());
                // 设置租户信息
                ServiceContext.getContext().setAttachment(TenantsProperties.TENANT_PREFIX_KEY, tenantInfo.getTenantPrefix());
                ServiceContext.getContext().setAttachment("req.tenantId", tenantInfo.getTenantId());
                ServiceContext.getContext().setAttachment("req.appInstanceId", tenantInfo.getAppInstanceId());

                // 切换数据源
                DynamicDataSourceContextHolder.push(tenantInfo.getDataSource());

                log.info("当前租户:{}, 执行具体任务", tenantInfo.getTenantPrefix());
                // 执行方法
                Boolean success = function.apply(tenantInfo.getTenantPrefix());
                if (success) {
                    log.info("当前租户:{}, 执行{}任务成功", tenantInfo.getTenantPrefix(), lockKey);
                } else {
                    log.error("当前租户:{}, 执行{}任务失败", tenantInfo.getTenantPrefix(), lockKey);
                }
            } catch (Exception e) {
                // Catching here keeps one tenant's failure from stopping the remaining tenants.
                log.error("当前租户:{}, 执行{}任务异常", tenantInfo.getTenantPrefix(), lockKey, e);
            } finally {
                // 释放数据源
                DynamicDataSourceContextHolder.clear();
                // 释放租户上下文
                ServiceContext.getContext().remove(TenantsProperties.TENANT_PREFIX_KEY);
                log.info("当前租户:{}, 清理微服务上下文,并清理数据源", tenantInfo.getTenantPrefix());
                // isLocked is false when no lock key was given, so lock, which is still null then,
                // is never used.
                if (isLocked && lock.isHeldByCurrentThread()) {
                    lock.unlock();
                }
            }
        }
    }
}
