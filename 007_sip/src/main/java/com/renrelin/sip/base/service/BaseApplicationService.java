/*
 * Gives application-layer services the current tenant prefix and two helpers that fill fields on a
 * list of records from one batch lookup. Each helper gathers distinct, filtered keys from all
 * records, calls batchQuery once with them, and writes the results back to each record through the
 * setter. User lookups come from the TokenService default methods.
 */
package com.renrelin.sip.base.service;

import com.renrelin.sip.utils.TenantContextUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * 应用层基类
 */

public abstract class BaseApplicationService implements TokenService {

    public String getTenantPrefix() {
        return TenantContextUtil.getTenantPrefix();
    }

    /**
     * 批量查询并为每条记录回填单个值
     */
    public <T, K, V> void fillSingleValue(List<T> records, Function<T, K> keyGetter, Predicate<? super K> keyFilter, Function<List<K>, Map<K, V>> batchQuery, BiConsumer<T, V> valueSetter) {
        if (records == null || records.isEmpty()) {
            return;
        }
        // Keys are deduplicated so that the batch query sees each key once. keyFilter is where
        // null or invalid keys can be dropped.
        List<K> keys = records.stream().map(keyGetter).filter(keyFilter).distinct().toList();
        if (keys.isEmpty()) {
            return;
        }
        Map<K, V> valueMap = batchQuery.apply(keys);
        // With no keys or no results, the setter is never called and records keep their current
        // values. Otherwise every record is set, with null where its key was not found.
        if (valueMap == null || valueMap.isEmpty()) {
            return;
        }
        records.forEach(item -> valueSetter.accept(item, valueMap.get(keyGetter.apply(item))));
    }

    /**
     * 批量查询并为每条记录回填值列表 查不到时回填空列表
     */
    public <T, K, V> void fillListValue(List<T> records, Function<T, List<K>> keyGetter, Predicate<? super K> keyFilter, Function<List<K>, Map<K, V>> batchQuery, Predicate<? super V> valueFilter, BiConsumer<T, List<V>> valueSetter) {
        if (records == null || records.isEmpty()) {
            return;
        }

        // A record whose key list is null adds no keys.
        List<K> keys = records.stream()
                .map(keyGetter)
                .filter(Objects::nonNull)
                .flatMap(List::stream)
                .filter(keyFilter)
                .distinct()
                .toList();

        if (keys.isEmpty()) {
            // Unlike fillSingleValue, this method gives every record an empty list even when
            // nothing is queried.
            records.forEach(item -> valueSetter.accept(item, List.of()));
            return;
        }

        Map<K, V> valueMap = batchQuery.apply(keys);
        if (valueMap == null || valueMap.isEmpty()) {
            records.forEach(item -> valueSetter.accept(item, List.of()));
            return;
        }

        records.forEach(item -> {
            List<K> ids = keyGetter.apply(item);
            // Each record's key order is kept. Keys not found map to null before valueFilter runs,
            // so with Objects::nonNull the ids [1,2] with only 1 found give [v1].
            List<V> values = ids == null ? List.of() : ids.stream().map(valueMap::get).filter(valueFilter).toList();
            valueSetter.accept(item, values);
        });
    }
}
