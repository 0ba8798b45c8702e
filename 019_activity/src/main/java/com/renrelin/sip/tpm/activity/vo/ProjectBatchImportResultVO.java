/*
 * Holds the result of a batch import of plans: a success flag, error text, an error file ID, a
 * progress value with its description, and error lists per row. Lombok generates accessors,
 * equals/hashCode, toString, and an empty and a six-argument constructor, alongside the two
 * progress constructors below.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 批量导入方案结果
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProjectBatchImportResultVO {
    /**
     * A wrapper Boolean, so it can be null, and Lombok names its getter getIsSuccess.
     */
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
    /**
     * Each key maps to a list, so one row can carry several messages.
     */
    @Schema(title = "错误信息Map<excel行号, 错误信息>")
    private Map<Integer, List<String>> errMap;

    /**
     * Builds a progress-only result; isSuccess, errMsg, errFileId and errMap remain null.
     */
    public ProjectBatchImportResultVO(String speedOfProgress, String speedOfProgressMsg) {
        this.speedOfProgress = speedOfProgress;
        this.speedOfProgressMsg = speedOfProgressMsg;
    }

    /**
     * Same as above but also sets the success flag; the error fields stay null.
     */
    public ProjectBatchImportResultVO(Boolean isSuccess, String speedOfProgress, String speedOfProgressMsg) {
        this.isSuccess = isSuccess;
        this.speedOfProgress = speedOfProgress;
        this.speedOfProgressMsg = speedOfProgressMsg;
    }
}
