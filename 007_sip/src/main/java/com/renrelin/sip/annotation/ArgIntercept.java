package com.renrelin.sip.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description 参数拦截注解 可用于类或方法 按菜单编码校验当前用户权限
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ArgIntercept {

    /**
     * 是否执行拦截校验
     */
    boolean required() default true;

    /**
     * @description 菜单编码 允许逗号分隔
     */
    String menuCodes() default "";
}
