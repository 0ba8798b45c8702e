/*
 * Indexes the FileOperationStrategy beans injected by Spring by their strategy code at startup, so
 * callers can pick an import/export implementation by code.
 */
package com.renrelin.sip.common.strategy;

import jakarta.annotation.PostConstruct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 文件操作策略管理器
 */
@Component
public class FileOperationStrategyManager {
    /**
     * 可引入的操作策略
     */
    @Autowired(required = false)
    private List<FileOperationStrategy> strategies;

    /**
     * 已定义策略
     */
    private Map<String, FileOperationStrategy> strategyMap = new HashMap<>();

    /**
     * 按策略编码注册策略
     */
    @PostConstruct
    public void init() {
        // Injection is optional, so with no strategy beans the list is null and the map stays
        // empty.
        if(CollectionUtils.isEmpty(strategies)) {
            return;
        }
        for (FileOperationStrategy strategy : strategies) {
            // When two strategies share a code, the later one in the list replaces the earlier.
            strategyMap.put(strategy.getStrategyCode(), strategy);
        }
    }

    /**
     * 获取指定的文件操作策略
     *
     * @param strategyCode 策略编码
     * @return 文件操作策略
     */
    public FileOperationStrategy getStrategy(String strategyCode) {
        // Returns null for an unknown code; containsStrategy lets callers check first.
        return strategyMap.get(strategyCode);
    }

    /**
     * 判断是否存在指定策略
     *
     * @param strategyCode 策略编码
     * @return 是否存在
     */
    public boolean containsStrategy(String strategyCode) {
        return strategyMap.containsKey(strategyCode);
    }
}
