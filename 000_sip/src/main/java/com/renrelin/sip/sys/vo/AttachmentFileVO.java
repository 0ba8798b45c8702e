/*
 * Attachment descriptor returned to clients: the stored file's id, its original name and its
 * access address.
 */
package com.renrelin.sip.sys.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "附件")
public class AttachmentFileVO {

    @Schema(title = "附件id")
    private Long id;

    @Schema(title = "文件名称")
    private String fileName;

    @Schema(title = "文件地址")
    private String fileUrl;
}
