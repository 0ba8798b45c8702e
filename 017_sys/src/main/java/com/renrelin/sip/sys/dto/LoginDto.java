/*
 * Login request: the account, password and language must be non-blank when validated, while the
 * remaining fields are optional and may be null.
 */
package com.renrelin.sip.sys.dto;

import com.renrelin.sip.sys.wx.entity.FullUserInfo;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LoginDto implements Serializable {
    /**
     * Field order here sets the parameter order of the all-args constructor, so reordering fields
     * breaks its callers.
     */
    @NotBlank(message = "账号不能为空")
    private String loginNo;
    @NotBlank(message = "密码不能为空")
    private String loginVoucher;
    /**
     * Optional: the default login sends no login type, WeChat sends WeChat, the middle platform
     * oauth2.
     */
    @Schema(title = "登录方式 微信 WeChat 默认不传 中台 oauth2")
    private String loginType;
    @NotBlank(message = "语言不能为空")
    private String lang;
    /**
     * This is a boxed Long, so it stays null when no role type is sent.
     */
    private Long roleTypeId;
    private String code;
    private String state;
    private FullUserInfo userInfo;
}
