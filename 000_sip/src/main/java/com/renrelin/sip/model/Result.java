/*
 * Uniform response envelope: ofSuccess sets success to true with optional data, and ofFail sets it
 * to false with an error code and a message.
 */
package com.renrelin.sip.model;

import com.renrelin.sip.enums.BusinessErrorCode;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 接口统一返回
 */
@Data
@NoArgsConstructor
@Schema(title = "统一返回")
public class Result<T> {

    @Schema(title = "是否成功")
    private boolean success;

    @Schema(title = "错误码")
    private String errorCode;

    @Schema(title = "提示信息")
    private String msg;

    @Schema(title = "数据")
    private T data;

    public static <T> Result<T> ofSuccess() {
        // Success with no payload: data stays null, and errorCode and msg stay null on every
        // success result.
        return ofSuccess(null);
    }

    public static <T> Result<T> ofSuccess(T data) {
        Result<T> result = new Result<>();
        result.setSuccess(true);
        result.setData(data);
        return result;
    }

    public static <T> Result<T> ofFail(String errorCode, String msg) {
        Result<T> result = new Result<>();
        result.setSuccess(false);
        result.setErrorCode(errorCode);
        result.setMsg(msg);
        return result;
    }

    /**
     * Copies both the code and its default message, e.g. TOKEN_ERROR gives errorCode 00000006.
     */
    public static <T> Result<T> ofFail(BusinessErrorCode errorCode) {
        return ofFail(errorCode.getCode(), errorCode.getMsg());
    }
}
