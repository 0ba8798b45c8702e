/*
 * Reads the current HTTP request from Spring's thread-bound RequestContextHolder and exposes its
 * token and sfaRoleCode headers. Every method after getRequestAttributes dereferences those
 * attributes, so calling them outside a request-bound thread throws NullPointerException.
 */
package com.renrelin.sip.utils;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前请求工具类
 */
public class ServletUtils {

    private ServletUtils() {
    }

    /**
     * 当前请求属性，非请求线程时为 null
     */
    public static ServletRequestAttributes getRequestAttributes() {
        return (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
    }

    /**
     * 当前请求
     */
    public static HttpServletRequest getRequest() {
        return getRequestAttributes().getRequest();
    }

    /**
     * 请求头中的令牌（token）
     */
    public static String getToken() {
        // A request without this header gives null.
        return getRequest().getHeader("token");
    }

    /**
     * 请求头中的 SFA 角色编码（sfaRoleCode）
     */
    public static String getSfaRoleCode() {
        return getRequest().getHeader("sfaRoleCode");
    }
}
