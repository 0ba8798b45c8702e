/*
 * Buffers rows delivered by the EasyExcel reader and hands them to a caller-supplied function in
 * batches, so a large sheet never sits in memory whole. The header row is logged and, when an
 * entity class was given, checked by ExcelUtil.checkHead before rows arrive. Each row goes into
 * one shared list, which is flushed at batchCount rows and once more at the end of the sheet.
 */
package com.renrelin.sip.common.listener;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.renrelin.sip.common.utils.ExcelUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportDataListener<T> extends AnalysisEventListener<T> {
    /**
     * 1.创建log对象，用于输出日志
     */
    private static final Logger logger = LoggerFactory.getLogger(ImportDataListener.class);
    /**
     * 用于校验表头的实体类型，为空时不校验
     */
    private final Class<T> entityClass;
    /**
     * 4.创建数组用于存生成的对象
     */
    private final List<T> list = new ArrayList<>();
    /**
     * 2.定义处理函数
     */
    private final Function<List<T>, Boolean> function;
    /**
     * Rows per flush, 5000 unless the three-argument constructor sets another value; with 5000, a
     * 12000-row sheet is flushed at 5000 and 10000 rows and then with the last 2000 at the end.
     */
    private int batchCount = 5000;

    public ImportDataListener(Function<List<T>, Boolean> function) {
        this.entityClass = null;
        this.function = function;
    }

    /**
     * 3.创建构造函数设置自定义的数据库操作，根据项目功能实现即可
     *
     * @param function 批量操作函数
     */
    public ImportDataListener(Class<T> entityClass, Function<List<T>, Boolean> function) {
        this.entityClass = entityClass;
        this.function = function;
    }

    public ImportDataListener(Class<T> entityClass, Function<List<T>, Boolean> function, int batchCount) {
        this(entityClass, function);
        this.batchCount = batchCount;
    }

    /**
     * 同步表头
     *
     * @param headMap 表头
     * @param context 上下文
     */
    @Override
    public void invokeHeadMap(Map<Integer, String> headMap, AnalysisContext context) {
        logger.info("表头信息：{}", headMap);
        if (entityClass != null) {
            ExcelUtil.checkHead(headMap, entityClass);
        }
    }

    @Override
    public void invoke(T t, AnalysisContext analysisContext) {
        //将数据放入集合中
        list.add(t);
        //batchCount 个数据输出一次
        if (list.size() >= batchCount) {
            // The function receives the live list, which is cleared right after it returns, so it
            // must copy any rows it keeps; its Boolean result is not read.
            if (function != null) {
                function.apply(list);
            }
            //5.存储完成清存list
            list.clear();
        }

    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext analysisContext) {
        if (CollUtil.isNotEmpty(list)) {
            if (function != null) {
                function.apply(list);
            }
            //5.存储完成清存list
            list.clear();
        }
        logger.info("所有数据更新完成！");
    }
}
