/*
 * Picks the WorkflowService bean for a business type, trying a tenant-prefixed bean name first,
 * then the plain name, then the single WorkflowService bean in the context. The one-argument
 * lookup reads the tenant prefix from TenantContextUtil, and the two-argument one takes the prefix
 * as given.
 */
package com.renrelin.sip.strategy;

import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.renrelin.sip.service.WorkflowService;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.TenantContextUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 流程处理策略类,根据业务类型选择流程启动类型
 *
 */
@Component
public class WorkflowContextStrategy {

    /**
     * Starts as an empty map, so until the setter runs every lookup falls through to the
     * single-bean fallback; the setter replaces this map rather than filling it.
     */
    private Map<String, WorkflowService> map = new ConcurrentHashMap<>();

    @Lazy
    @Autowired
    @ConditionalOnBean(WorkflowService.class)
    public void setMap(Map<String, WorkflowService> map) {
        this.map = map;
    }

    public WorkflowService workflowStrategy(String context) {
        return workflowStrategy(context, TenantContextUtil.getTenantPrefix());
    }

    /**
     * Example with beans "t1_apply" and "apply": context "apply" with prefix "t1" returns
     * "t1_apply", and with prefix "t2" it returns "apply"; a blank context skips the map.
     */
    public WorkflowService workflowStrategy(String context, String tenantPrefix) {
        try {
            if (StrUtil.isBlank(context)) {
                return SpringUtil.getBean(WorkflowService.class);
            }
            String finalStrategyName = multiBuStrategyName(context, tenantPrefix);
            if (map.containsKey(finalStrategyName)) {
                return map.get(finalStrategyName);
            }
            if (map.containsKey(context)) {
                return map.get(context);
            }
            return SpringUtil.getBean(WorkflowService.class);
        } catch (NoUniqueBeanDefinitionException e) {
            Asserts.fail("没有找到对应实现");
            return null;
        }
    }

    // 生成新策略名
    private String multiBuStrategyName(String businessType, String tenantPrefix) {
        // Example: prefix "t1" and type "apply" give "t1_apply"; a blank prefix or "default"
        // leaves "apply".
        if (StrUtil.isNotBlank(tenantPrefix) && !"default".equals(tenantPrefix)) {
            // 多BU/集团版租户：策略名前拼接租户ID
            return tenantPrefix + "_" + businessType;
        }
        return businessType;
    }

}
