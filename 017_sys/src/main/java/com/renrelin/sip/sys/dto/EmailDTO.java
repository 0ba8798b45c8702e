/*
 * Email to send: one recipient address, a subject and the body text.
 */
package com.renrelin.sip.sys.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "邮件")
public class EmailDTO {

    @Schema(title = "收件人邮箱")
    private String email;

    @Schema(title = "主题")
    private String subject;

    @Schema(title = "内容")
    private String text;
}
