/*
 * Converts between JSON text and Java objects through one shared Jackson ObjectMapper, and turns a
 * JSON array of codes into a comma-separated list of names. Each Jackson method passes a
 * JsonProcessingException to Asserts.fail, then falls back to an empty list, null or an empty
 * string.
 */
package com.renrelin.sip.tpm.activity.infrastructure.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.json.JSONUtil;

import com.renrelin.sip.utils.Asserts;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 *  json格式化工具
 */
public class JsonFormatUtil {
    private JsonFormatUtil(){}

    private static ObjectMapper objectMapper = new ObjectMapper();

    public static String listToString(List<String> list){
        // List.toString gives "[a, b]"; stripping bracket characters from both ends leaves "a, b".
        return StringUtils.strip(list.toString(),"[]");
    }

    /**
     * 转换
     */
    public static String arraysJsonCodeToName(String arraysJson, Map<String, String> codeNameMap){
        // An empty or null map returns an empty string before the JSON is parsed at all.
        if(MapUtil.isEmpty(codeNameMap)){
            return "";
        }
        List<String> codes = JSONUtil.toList(arraysJson, String.class);
        if(CollUtil.isEmpty(codes)){
            return "";
        }
        // Code order is kept; a code absent from the map maps to null and prints as "null".
        List<String> list = codes.stream().map(codeNameMap::get).collect(Collectors.toList());
        return listToString(list);
    }

    /**
     * json反序列化
     */
    public static <T> List<T> jsonToArray(String text, Class<T> clazz){
        try{
            // A parametric List type makes Jackson build elements of clazz rather than maps.
            JavaType javaType = objectMapper.getTypeFactory()
                    .constructParametricType(List.class, clazz);
            return objectMapper.readValue(text,javaType);
        }catch (JsonProcessingException e){
            Asserts.fail("json反序列化异常");
            return Collections.emptyList();
        }
    }

    /**
     * json反序列化
     */
    public static <T> T jsonToObject(String text, Class<T> clazz){
        try{
            return objectMapper.readValue(text,clazz);
        }catch (JsonProcessingException e){
            Asserts.fail("json反序列化异常");
            return null;
        }
    }

    /**
     * json序列化
     */
    public static String objectToJson(Object o){
        try{
            return objectMapper.writeValueAsString(o);
        }catch (JsonProcessingException e){
            Asserts.fail("json序列化异常");
            return "";
        }
    }
}
