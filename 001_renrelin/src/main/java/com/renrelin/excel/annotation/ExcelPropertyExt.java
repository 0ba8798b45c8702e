package com.renrelin.excel.annotation;

import com.alibaba.excel.converters.AutoConverter;
import com.alibaba.excel.converters.Converter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: ExcelProperty同名注解拓展, 用于导入导出excel
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ExcelPropertyExt {
    /**
     * The header names of the column
     */
    String[] value() default {""};

    /**
     * The index of the column. Default is to use the position in the file.
     */
    int index() default -1;

    /**
     * The order of the values with same index. Default is to use the position in the file.
     */
    int order() default Integer.MAX_VALUE;

    /**
     * The converter that should be used for this column
     */
    Class<? extends Converter<?>> converter() default AutoConverter.class;
}
