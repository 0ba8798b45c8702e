/*
 * Fixed catalogue of eight-digit error codes with default Chinese messages; Result.ofFail and
 * Asserts.fail copy a constant's code and msg into the response or into the thrown
 * BusinessException.
 */
package com.renrelin.sip.enums;

/**
 * 业务错误码
 */
public enum BusinessErrorCode {
    EXCEPTION("00000001", "系统异常"),
    PARAM_ERROR("00000002", "参数错误"),
    BUSINESS_ERROR("00000003", "业务异常"),
    SQL_ERROR("00000004", "数据库操作失败"),
    ACCESS_ERROR("00000005", "无访问权限"),
    TOKEN_ERROR("00000006", "token无效或已过期"),
    API_GATEWAY_ERROR("00000007", "远程接口调用失败");

    /**
     * 错误码
     */
    private final String code;

    /**
     * 错误信息
     */
    private final String msg;

    BusinessErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
