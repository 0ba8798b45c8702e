/*
 * Template metadata from the system service: the template code, the download file name and the
 * template file's address.
 */
package com.renrelin.sip.common.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * @description: excel模板信息(sys服务)
 */
@Schema(title = "excel模板信息")
@Data
public class ExcelTemplateVO {
    @Schema(title = "模板编码")
    private String templateCode;

    @Schema(title = "模板文件名称")
    private String fileName;

    @Schema(title = "模板文件地址")
    private String templateUrl;
}
