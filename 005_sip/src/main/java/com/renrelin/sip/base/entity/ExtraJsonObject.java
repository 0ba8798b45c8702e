/*
 * Carries free-form entity properties: unknown properties seen by Jackson collect in an in-memory
 * map, which Jackson writes back out as top-level properties. Only extraJson is a table column,
 * and it and the map are each filled lazily from the other when blank or empty.
 */
package com.renrelin.sip.base.entity;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.annotation.TableField;
import com.renrelin.sip.utils.JsonFormatUtil;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.Map;

/**
 * <code>ExtraJsonObject</code>额外自定义属性JSON对象，
 * 字段extraJson用于存储额外的自定义属性
 */
public class ExtraJsonObject extends BaseEntity {

    /**
     * 将自定义属性的映射通过JSON转成extraJson字段
     **/
    @JsonIgnore
    private String extraJson;
    @JsonIgnore
    @TableField(exist = false)
    private Map<String, Object> properties = new HashMap<>();

    public String getExtraJson() {
        // Serialization happens only while extraJson is blank, so once set the string is returned
        // as is, even if the map changes later.
        if (StrUtil.isBlank(extraJson) && MapUtil.isNotEmpty(properties)) {
            this.extraJson = JsonFormatUtil.objectToJson(properties);
        }
        return this.extraJson;
    }

    public void setExtraJson(String extraJson) {
        this.extraJson = extraJson;
    }

    @JsonAnyGetter
    public Map<String, Object> getExtraJsonMap() {
        // The map is parsed from extraJson only while it is empty, so entries added by the
        // any-setter take precedence.
        if (!MapUtil.isNotEmpty(properties) && !StrUtil.isBlank(extraJson)) {
            properties = (Map<String, Object>) JsonFormatUtil.jsonToObject(extraJson, Map.class);
            return properties;
        }
        return properties;
    }

    @JsonAnySetter
    public void setExtraJsonFields(String name, Object value) {
        this.properties.put(name, value);
    }
}
