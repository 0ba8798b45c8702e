/*
 * Holds one notification: the list of recipient user IDs and the message text, with a markdown
 * template constant for pending approvals.
 */
package com.renrelin.sip.sys.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok's all-args constructor follows field order: the user ID list first, then the content; the
 * static constant is not a parameter.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class WorkVxDTO {
    /**
     * markdown 格式模板
     *  TPM通知: You have pending approvals 您有新的待审批单据
     *  [点击查看详情]({0})
     */
    public static final String MARKDOWN_CONTENT = "TPM通知: You have pending approvals 您有新的待审批单据\n[点击查看详情]({0})";
    @Schema(title = "企微用户ID")
    private List<String> vxUserIdList;

    @Schema(title = "消息文本")
    private String content;
}
