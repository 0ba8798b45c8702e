/*
 * Turns sheet rows, read as column-index-to-text maps, into beans of entityClass without an
 * annotated model, using titleFieldMap to link header titles to bean property names. invokeHeadMap
 * must run first: it builds indexFieldMap from the header and records startTime, which
 * doAfterAllAnalysed uses for the elapsed time. Each row is narrowed to the mapped columns, bound
 * through Spring's BeanWrapper and buffered. The buffer is passed to the consumer every batchCount
 * beans and once more for the remainder.
 */
package com.renrelin.sip.common.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.renrelin.sip.utils.Asserts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.NotWritablePropertyException;
import org.springframework.beans.TypeMismatchException;

public class NoModelDataListener<T> extends AnalysisEventListener<Map<Integer, String>> {
    private static final Logger log = LoggerFactory.getLogger(NoModelDataListener.class);
    private final Map<String, String> titleFieldMap;
    /**
     * Column index to property name, filled only from header titles found in titleFieldMap;
     * columns without a match are dropped from every row.
     */
    private final Map<Integer, String> indexFieldMap = new HashMap<>();

    private final Class<T> entityClass;
    /**
     * 生成的对象
     */
    private final List<T> list = new ArrayList<>();
    private final Consumer<List<T>> consumer;
    private final int batchCount;
    private Long startTime = null;

    public NoModelDataListener(Class<T> entityClass, Map<String, String> titleFieldMap, Consumer<List<T>> function) {
        this(entityClass, titleFieldMap, function, 5000);
    }

    /**
     * @param consumer 批量操作函数
     */
    public NoModelDataListener(Class<T> entityClass, Map<String, String> titleFieldMap, Consumer<List<T>> consumer, int batchCount) {
        this.entityClass = entityClass;
        this.titleFieldMap = titleFieldMap;
        this.consumer = consumer;
        this.batchCount = batchCount;
    }

    @Override
    public void invokeHeadMap(Map<Integer, String> headMap, AnalysisContext context) {
        log.info("表头信息：{}", headMap);
        this.startTime = System.currentTimeMillis();
        // Example: header {0:"Name", 1:"Age", 2:"Note"} with titleFieldMap {"Name":"name",
        // "Age":"age"} gives {0:"name", 1:"age"}, so column 2 is ignored.
        headMap.forEach((index, title) -> {
            if (titleFieldMap.containsKey(title)) {
                indexFieldMap.put(index, titleFieldMap.get(title));
            }
        });
        log.info("表头信息：{}", indexFieldMap);
    }

    @Override
    public void invoke(Map<Integer, String> data, AnalysisContext context) {
        log.info("解析到一条数据:{}", data);
        // Continuing the example, row {0:"A", 1:"30", 2:"x"} becomes {"name":"A", "age":"30"}.
        Map<String, String> dataMap = data.entrySet().stream().filter(item -> indexFieldMap.containsKey(item.getKey())).collect(HashMap::new,
                (map, item) -> map.put(indexFieldMap.get(item.getKey()), item.getValue()), HashMap::putAll);
        try {
            T t = mapToBean(dataMap, entityClass);
            list.add(t);
        } catch (TypeMismatchException e) {
            // A value Spring cannot convert to the property type, such as "abc" for a numeric
            // field, propagates unchanged; any other failure, such as a class without a usable
            // no-argument constructor, is passed to Asserts.fail with its message.
            throw e;
        } catch (Exception e) {
            Asserts.fail(e.getMessage());
        }
        // 达到batchCount了，需要去存储一次数据库，防止数据几万条数据在内存，容易OOM
        if (list.size() >= batchCount) {
            if (consumer != null) {
                consumer.accept(list);
            }
            list.clear();
        }
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext analysisContext) {
        // 这里也要保存数据，确保最后遗留的数据也存储到数据库
        if (CollectionUtils.isNotEmpty(list) && consumer != null) {
            consumer.accept(list);
        }
        // 释放内存
        list.clear();
        // Whole seconds by integer division: 2500 ms logs 2.
        log.info("本轮所有数据更新完成！" + ((System.currentTimeMillis() - startTime) / 1000) + "秒");
    }

    /**
     * 将Map转换为指定的JavaBean对象
     *
     * @param map       要转换的Map对象
     * @param beanClass 目标JavaBean对象
     * @param <T>       JavaBean的类型
     * @return 转换后的JavaBean对象
     * @throws Exception 如果发生异常，则抛出异常信息
     */
    public static <T> T mapToBean(Map<String, String> map, Class<T> beanClass) throws Exception {
        // 创建目标JavaBean对象
        T object = beanClass.getDeclaredConstructor().newInstance();
        // Each entry gets its own BeanWrapper. A key with no writable property is logged and
        // skipped, so the other fields of the row are still set.
        for (Map.Entry<String, String> entrySet : map.entrySet()) {
            try {
                BeanWrapper wrapper = new BeanWrapperImpl(object);
                wrapper.setPropertyValue(entrySet.getKey(), entrySet.getValue());
            } catch (NotWritablePropertyException exception) {
                // 如果Map中的key在JavaBean中不存在，则捕获异常，并输出提示信息
                log.error("配置字段在实体中不存在: {}", exception.getMessage(), exception);
            }
        }

        // 返回转换后的JavaBean对象
        return object;
    }
}
