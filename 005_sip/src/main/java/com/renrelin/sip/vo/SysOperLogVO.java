/*
 * Operation log row returned to clients. Lombok generates the accessors and Swagger titles label
 * each field, while only operTime has a custom JSON format.
 */
package com.renrelin.sip.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 操作日志列表
 */
@Data
@Schema(title = "操作日志")
public class SysOperLogVO {
    @Schema(title = "id")
    private Long id;
    @Schema(title = "模块标题")
    private String title;
    @Schema(title = "方法名称")
    private String method;
    @Schema(title = "请求方式")
    private String requestMethod;
    @Schema(title = "操作人员")
    private String operName;
    @Schema(title = "角色名称")
    private String roleName;
    @Schema(title = "请求URL")
    private String operUrl;
    @Schema(title = "主机地址")
    private String ip;
    @Schema(title = "请求参数")
    private String operParam;
    @Schema(title = "返回参数")
    private String jsonResult;
    @Schema(title = "操作状态")
    private String status;
    @Schema(title = "错误消息")
    private String errorMsg;
    @Schema(title = "操作时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private LocalDateTime operTime;
}
