/*
 * Request for creating a system notice. The title and content must be non-blank, and the type, pin
 * and send codes must be non-null, each with its own validation message. The attachment and
 * recipient ID lists are optional.
 */
package com.renrelin.sip.sys.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Data;

@Schema(title = "新建系统消息DTO")
@Data
public class NoticeDTO {

    /**
     * 标题
     */
    @Schema(title = "标题")
    @NotBlank(message = "标题不能为空")
    private String title;

    /**
     * 内容
     */
    @Schema(title = "内容")
    @NotBlank(message = "内容不能为空")
    private String content;

    /**
     * 附件ID数组
     */
    @Schema(title = "附件ID数组")
    private List<Long> fileIdList;

    /**
     * 1:公告，2:消息
     */
    @Schema(title = "1:公告，2:消息")
    @NotNull(message = "请选择消息类型")
    private Integer type;

    /**
     * 1：置顶，2：不置顶
     */
    @Schema(title = "1：置顶，2：不置顶")
    @NotNull(message = "请选择是否置顶")
    private Integer isTop;

    /**
     * 1：发送，2：草稿
     */
    @Schema(title = "1：发送，2：草稿")
    @NotNull(message = "请选择是否发送")
    private Integer isSend;

    /**
     * 接收消息的用户ID
     */
    @Schema(title = "接收消息的用户ID")
    private List<Long> userIds;
}
