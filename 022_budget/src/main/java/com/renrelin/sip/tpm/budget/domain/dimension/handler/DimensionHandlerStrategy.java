/*
 * Returns the DimensionHandler bean whose Spring bean name matches the context, such as "soldTo",
 * "expenseType" or "hierarchy". Spring fills the map with the handler beans keyed by bean name,
 * and an unknown name returns null.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.handler;

import com.renrelin.sip.utils.Asserts;

import jakarta.annotation.Resource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.stereotype.Component;

@Component
public class DimensionHandlerStrategy {

    @Resource
    private Map<String, DimensionHandler> map = new ConcurrentHashMap<>();

    public DimensionHandler getStrategy(String context) {
        try {
            return map.get(context);
        } catch (NoUniqueBeanDefinitionException e) {
            Asserts.fail("没有找到对应实现");
            return null;
        }
    }
}
