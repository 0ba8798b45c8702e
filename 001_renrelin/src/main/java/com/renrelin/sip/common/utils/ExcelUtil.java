/*
 * Validates uploaded Excel files and compares an imported header row with a row class. getHeadMap
 * reads the class's own fields by reflection and maps each @ExcelProperty column index to the
 * localized text of its first header name. checkHead and getHead both rely on that map, so the two
 * always agree on column titles and order.
 */
package com.renrelin.sip.common.utils;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.exception.ExcelAnalysisException;
import com.alibaba.excel.util.StringUtils;
import com.renrelin.sip.i18n.I18nUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * excel导入读出通用方法
 */
public class ExcelUtil {
    private ExcelUtil(){}
    /**
     * 文件校验通用方法
     * @param file 文件
     */
    public static void checkExcelFile(File file) {
        //判断文件是否为空
        if (file == null || StringUtils.isEmpty(file.getName())) {
            throw new ExcelAnalysisException("文件或文件名为空");
        }
        // The extension is the text after the last dot, so "report.XLSX" gives "XLSX" and passes
        // because the check ignores case. A name with no dot makes lastIndexOf return -1, so the
        // whole name becomes the extension and fails.
        String fileType = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        if (!"XLS".equalsIgnoreCase(fileType) && !"XLSX".equalsIgnoreCase(fileType)) {
            throw new ExcelAnalysisException("你的excel格式不正确");
        }
    }

    /**
     * 校验excel表头与实体类是否对应通用方法
     * @param headMap headMap
     * @param clazz   clazz
     */
    public static void checkHead(Map<Integer, String> headMap, Class<?> clazz) {

        Map<Integer, String> clazzHeadMap = getHeadMap(clazz);

        clazzHeadMap.forEach((index, title) -> {
            // Only indexes declared by the class are checked, so extra columns in the file are
            // ignored. A missing index yields null, which never equals a title and fails.
            if (!title.equals(headMap.get(index))) {
                throw new ExcelAnalysisException("导入模板错误");
            }
        });
    }

    /**
     * 获取字段数据Map(下标,注解文本值)
     * @param clazz 类
     * @return headMap
     */
    public static Map<Integer, String> getHeadMap(Class<?> clazz) {
        // TreeMap keeps the indexes in ascending order. If two fields share an index, the later
        // field in reflection order overwrites the earlier one.
        Map<Integer, String> headMap = new TreeMap<>();
        // getDeclaredFields skips inherited fields, so annotations on superclass fields add no
        // columns.
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            // 判断是否包含注解
            if (field.isAnnotationPresent(ExcelProperty.class)) {
                // 获取自定义Excel注解
                ExcelProperty annotation = field.getAnnotation(ExcelProperty.class);
                // 获取列所在下标
                int index = annotation.index();
                // 获取名称
                String[] name = annotation.value();
                headMap.put(index, I18nUtil.getMessage(name[0]));
            }
        }

        return headMap;

    }

    /**
     * 生成导入模板表头
     * @param clazz 类
     * @return 按下标排序的表头列表
     */
    public static List<String> getHead(Class<?> clazz) {
        Map<Integer, String> headMap = getHeadMap(clazz);
        // The values come out in index order with gaps closed. For example, indexes 2 and 0 give
        // the title for 0 and then the title for 2.
        return new ArrayList<>(headMap.values());
    }
}
