/*
 * Wraps the dictionary client to fetch dictionary items by category and turn them into lookup
 * maps. The single-category helpers fetch through getByCode and pass the list to toMap with a
 * chosen key and value accessor. getByCodes fetches several categories in one call and splits the
 * result by category, while getValueNameMapMay makes one remote call per category. Every remote
 * result is unwrapped with FeignUtil.data, and every returned map is a LinkedHashMap, so entries
 * keep the order the service returned.
 */
package com.renrelin.sip.dataCenter.utils;

import com.renrelin.sip.dataCenter.client.DictClient;
import com.renrelin.sip.dataCenter.dto.DictItemQueryDto;
import com.renrelin.sip.dataCenter.vo.DictItemMinVo;
import com.renrelin.sip.dataCenter.vo.DictItemVo;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 数据字典工具：通过字典服务(sys)查询字典项，按分类编码翻译字典值
 */
@Component
public class DictUtil {

    @Resource
    private DictClient dictClient;

    /**
     * 字典值 -> 显示名称
     */
    public Map<String, String> getValueNameMap(String categoryCode) {
        return toMap(getByCode(categoryCode), DictItemMinVo::getItemValue, DictItemMinVo::getDisplayName);
    }

    /**
     * 显示名称 -> 字典值
     */
    public Map<String, String> getNameValueMap(String categoryCode) {
        // When two items share a display name, toMap keeps only the first item's value.
        return toMap(getByCode(categoryCode), DictItemMinVo::getDisplayName, DictItemMinVo::getItemValue);
    }

    /**
     * 字典值 -> 描述
     */
    public Map<String, String> getValueDescriptionMap(String categoryCode) {
        return toMap(getByCode(categoryCode), DictItemMinVo::getItemValue, DictItemMinVo::getDescription);
    }

    /**
     * 多个分类：分类编码 -> (字典值 -> 显示名称)，逐个分类查询
     */
    public Map<String, Map<String, String>> getValueNameMapMay(List<String> categoryCodes) {
        // Makes a separate remote call for each category; getByCodes builds the same shape with
        // one call. A repeated code simply overwrites its entry with the same content.
        Map<String, Map<String, String>> result = new LinkedHashMap<>();
        for (String categoryCode : categoryCodes) {
            result.put(categoryCode, getValueNameMap(categoryCode));
        }
        return result;
    }

    /**
     * 多个分类：分类编码 -> (字典值 -> 显示名称)，一次批量查询
     */
    public Map<String, Map<String, String>> getByCodes(List<String> categoryCodes) {
        // Passes a null tenant id and loops over the requested codes, not the returned items. A
        // code with no items still maps to an empty map, and items from categories that were not
        // requested are dropped.
        List<DictItemMinVo> items = listDictItemMin(null, categoryCodes);
        Map<String, Map<String, String>> result = new LinkedHashMap<>();
        for (String categoryCode : categoryCodes) {
            result.put(categoryCode, toMap(items.stream().filter(item -> Objects.equals(categoryCode, item.getCategoryCode())).toList(),
                    DictItemMinVo::getItemValue, DictItemMinVo::getDisplayName));
        }
        return result;
    }

    /**
     * 按上级字典项id查询子字典项
     */
    public Collection<? extends DictItemVo> getByParentIds(List<Long> parentIds) {
        return FeignUtil.data(dictClient.getByParentIds(null, parentIds));
    }

    /**
     * 按条件查询字典项
     */
    public List<DictItemVo> listDictItem(Long tenantId, DictItemQueryDto dto) {
        return FeignUtil.data(dictClient.listDictItem(tenantId, dto));
    }

    /**
     * 按多个分类编码查询字典项
     */
    public List<DictItemMinVo> listDictItemMin(Long tenantId, List<String> categoryCodes) {
        return FeignUtil.data(dictClient.getByCodes(tenantId, categoryCodes));
    }

    private List<DictItemMinVo> getByCode(String categoryCode) {
        // Passes null and true as the client's first two arguments; toMap turns a null list into
        // an empty map.
        return FeignUtil.data(dictClient.getByCode(null, true, categoryCode));
    }

    /**
     * 空字典值/空键跳过，重复键保留第一个，保持字典顺序
     */
    private Map<String, String> toMap(List<DictItemMinVo> items, Function<DictItemMinVo, String> key, Function<DictItemMinVo, String> value) {
        Map<String, String> map = new LinkedHashMap<>();
        // A null list yields an empty, mutable map rather than null, so callers can read it
        // without a null check.
        if (items == null) {
            return map;
        }
        for (DictItemMinVo item : items) {
            // The key accessor runs twice per item. An item with a null or empty key is skipped,
            // but a null value is still stored.
            if (item != null && StringUtils.isNotEmpty(key.apply(item))) {
                // putIfAbsent keeps the first value for each key, except that a key already mapped
                // to null counts as absent: items ("A", null) then ("A", "x") leave A mapped to
                // "x".
                map.putIfAbsent(key.apply(item), value.apply(item));
            }
        }
        return map;
    }
}
