/*
 * Describes one attachment of a template version by file id, upload version code and file name.
 */
package com.renrelin.sip.onlinecontract.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;

@Data
@Schema(title = "附件列表DTO")
public class OnlineContractFileDTO {

    @Schema(title = "合同基础信息-版本-code")
    @NotBlank(message = "模板版本code不能为空")
    private String electronicVersionCode;

    /**
     * Only the version code is validated; these three fields may be null.
     */
    @Schema(title = "文件id")
    private Long attachId;

    @Schema(title = "版本编号")
    private String uploadVersionCode;

    @Schema(title = "文件名称")
    private String fileName;

}
