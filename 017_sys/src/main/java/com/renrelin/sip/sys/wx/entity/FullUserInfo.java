/*
 * WeChat user info entity that declares no fields of its own.
 */
package com.renrelin.sip.sys.wx.entity;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "微信用户信息")
public class FullUserInfo {
}
