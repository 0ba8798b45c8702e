/*
 * Unwraps a remote call's Result. It returns the data on success and otherwise throws
 * FeignException carrying the remote error code and message.
 */
package com.renrelin.sip.utils;

import com.renrelin.sip.model.FeignException;
import com.renrelin.sip.model.Result;

/**
 * 远程接口返回结果处理
 */
public class FeignUtil {

    private FeignUtil() {
    }

    /**
     * 取远程接口返回的数据，调用失败时抛出远程接口异常（携带对方的错误码与提示信息）
     *
     * @param result 远程接口返回
     * @return 数据
     */
    public static <T> T data(Result<T> result) {
        if (!result.isSuccess()) {
            throw new FeignException(result.getErrorCode(), result.getMsg());
        }
        // A successful result without data returns null.
        return result.getData();
    }
}
