/*
 * Carries the result of a batch import: a success flag, error text, an error file id, progress,
 * per-key maps from Excel row to error, the imported rows and a check-strength flag.
 */
package com.renrelin.sip.common.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class BatchImportResultVO {
    @Schema(title = "是否成功")
    private Boolean isSuccess;
    @Schema(title = "错误信息")
    private String errMsg;
    @Schema(title = "错误信息文件ID")
    private Long errFileId;
    @Schema(title = "进度")
    private String speedOfProgress;
    @Schema(title = "进度描述")
    private String speedOfProgressMsg;
    @Schema(title = "错误信息Map<excel行号, 错误信息>")
    private Map<String, Map<Integer, String>> errorMap;
    @Schema(title = "导入数据列表")
    private List dataList;
    @Schema(title = "强弱校验标记")
    private String flag;

    /**
     * Sets only progress and flag; every other field stays null.
     */
    public BatchImportResultVO(String speedOfProgress, String speedOfProgressMsg, String flag) {
        this.speedOfProgress = speedOfProgress;
        this.speedOfProgressMsg = speedOfProgressMsg;
        this.flag = flag;
    }
}
