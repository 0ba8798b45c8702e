/*
 * Carries one operation-log record, used both as the JSON body the Feign client posts and as the
 * entity the mapper inserts into a log table. Lombok generates a getter and setter for every field
 * declared here.
 */
package com.renrelin.sip.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.enums.BusinessStatus;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysOperLog extends BaseEntity {

    private String ip;

    private String title;

    private String method;

    private String requestMethod;

    private String operName;

    private String roleName;

    private String operUrl;

    private String token;

    private String operParam;

    private String jsonResult;

    /**
     * Holds one of the two BusinessStatus values, SUCCESS or FAIL.
     */
    private BusinessStatus status;

    private String errorMsg;

    /**
     * Jackson writes and parses this as text to the second in the pattern shown, with no zone in
     * the text.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private LocalDateTime operTime;

    // 以下审计字段遮蔽父类字段，不序列化且不映射到日志表
    @JsonIgnore
    @TableField(exist = false)
    private Long createdUserId;

    @JsonIgnore
    @TableField(exist = false)
    private String createdUserName;

    @JsonIgnore
    @TableField(exist = false)
    private LocalDateTime createdTime;

    @JsonIgnore
    @TableField(exist = false)
    private Long lastModifiedUserId;

    @JsonIgnore
    @TableField(exist = false)
    private String lastModifiedUserName;

    @JsonIgnore
    @TableField(exist = false)
    private LocalDateTime lastModifiedTime;

    @JsonIgnore
    @TableField(exist = false)
    private Integer deleted;

}
