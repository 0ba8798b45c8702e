/*
 * Keeps the current TokenUser per thread, so code can set it once and read it later on the same
 * thread.
 */
package com.renrelin.sip.utils;

import com.renrelin.sip.model.TokenUser;

import org.springframework.core.NamedThreadLocal;

/**
 * 获取当前用户信息
 */
public class TokenUtil {
    private TokenUtil() {
    }

    /**
     * 存放当前用户的ThreadLocal
     */
    private static final ThreadLocal<TokenUser> TOKEN_USER_THREAD_LOCAL = new NamedThreadLocal<>("tokenUser");

    public static void saveInThreadLocal(TokenUser tokenUser) {
        TOKEN_USER_THREAD_LOCAL.set(tokenUser);
    }

    public static TokenUser currentTokenUserInThreadLocal() {
        return TOKEN_USER_THREAD_LOCAL.get();
    }


    /**
     * Removes the entry so a reused thread does not keep the previous user.
     */
    public static void clearThreadLocal() {
        TOKEN_USER_THREAD_LOCAL.remove();
    }
}
