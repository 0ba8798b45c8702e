/*
 * Identifies one attachment by id and gives its file name and URL for display or download.
 */
package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 附件信息
 */
@Data
@Schema(title = "附件信息")
public class FileInfoVO {

    @Schema(title = "文件id")
    private Long id;

    @Schema(title = "文件名")
    private String fileName;

    @Schema(title = "文件地址")
    private String fileUrl;
}
