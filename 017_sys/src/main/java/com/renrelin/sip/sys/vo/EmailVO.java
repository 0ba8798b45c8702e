/*
 * Pending email view that declares no fields of its own.
 */
package com.renrelin.sip.sys.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "待发送邮件")
public class EmailVO {
}
