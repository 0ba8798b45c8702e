package com.renrelin.sip.annotation;

import com.renrelin.sip.enums.BusinessOperationEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 业务操作日志：方法执行成功后记录一条业务操作日志
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BusinessLog {

    /**
     * 操作类型
     */
    BusinessOperationEnum operationType();

    /**
     * 业务类型
     */
    String businessType() default "";

    /**
     * 业务ID所在的方法参数名
     */
    String businessIdField() default "id";

    /**
     * 是否从方法的 TaskDTO 参数取业务数据
     */
    boolean fromTaskDto() default false;
}
