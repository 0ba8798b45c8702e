/*
 * Holds one batch import log entry: a version code, the backed-up upload location, request
 * parameters, error text and the location of the Excel file with errors written back. Lombok @Data
 * adds the accessors.
 */
package com.renrelin.sip.common.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * @description: 活动批量导入日志
 */
@Schema(title="活动批量导入日志")
@Data
public class SysImportLogVO {
    /**
     * 版本号
     */
    @Schema(title="版本号")
    private String uploadVersionCode;

    /**
     * 上传excel原件
     */
    @Schema(title="上传excel原件")
    private String excelBackupUrl;

    /**
     * 请求参数
     */
    @Schema(title="请求参数")
    private String reqParams;

    /**
     * 错误信息
     */
    @Schema(title="错误信息")
    private String errorMsg;

    /**
     * 回写错误信息后的excel
     */
    @Schema(title="回写错误信息后的excel")
    private String excelErrorUrl;

    public SysImportLogVO() {
    }
}
