package com.renrelin.sip.dto;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 外部 API 调用日志 DTO
 */
@Data
public class ExternalApiCallLogDTO {

    /** 统一请求追踪ID */
    private String traceId;

    /** HTTP 方法 */
    private String requestMethod;

    /** 完整请求 URL */
    private String requestUrl;

    /** 请求主机 */
    private String requestHost;

    /** 请求路径 */
    private String requestPath;

    /** 请求 Headers */
    private String requestHeaders;

    /** 请求 Body */
    private String requestBody;

    /** 响应 HTTP 状态码 */
    private Integer responseStatus;

    /** 响应 Headers */
    private String responseHeaders;

    /** 响应 Body */
    private String responseBody;

    /** 是否成功 */
    private Boolean success;

    /** 耗时（毫秒） */
    private Long costMs;

    /** 异常类型 */
    private String exceptionType;

    /** 异常信息 */
    private String errorMessage;

    /** 创建时间 */
    private LocalDateTime createdTime;

    /** 当前用户 ID */
    private Long currentUserId;

    /** 当前用户姓名 */
    private String currentUserName;

    /** 业务域位图 */
    private Long businessZoneBitmap;
}
