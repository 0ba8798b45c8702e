package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * @Description 活动批量导入日志
 **/
@Data
@Schema(title = "活动批量导入日志")
public class ActivityImportLogVO{

    /*
     * 版本号
     */
    @Schema(title = "版本号")
    private String uploadVersionCode;
    /**
     * 上传excel原件
     */
    @Schema(title = "上传excel原件")
    private String excelBackupUrl;
    /**
     * 是否申请
     */
    @Schema(title = "是否申请")
    private Boolean isApply;
    /**
     * 错误信息
     */
    @Schema(title = "错误信息")
    private String  errorMsg;
    /**
     * 回写错误信息后的excel
     */
    @Schema(title = "回写错误信息后的excel")
    private String excelErrorUrl;

}
