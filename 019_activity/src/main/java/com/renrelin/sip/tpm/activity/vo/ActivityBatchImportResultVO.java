/*
 * Reports a batch import's outcome or progress. It has a no-arg constructor, an all-fields
 * constructor whose arguments follow declaration order, and a two-argument constructor for
 * progress-only updates.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class ActivityBatchImportResultVO {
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
     * Each Excel row number maps to a list, so one row can carry several error messages.
     */
    @Schema(title = "错误信息Map<excel行号, 错误信息>")
    private Map<Integer, List<String>> errMap;

    /**
     * Sets only the two progress fields and leaves isSuccess, errMsg, errFileId and errMap null.
     */
    public ActivityBatchImportResultVO(String speedOfProgress, String speedOfProgressMsg) {
        this.speedOfProgress = speedOfProgress;
        this.speedOfProgressMsg = speedOfProgressMsg;
    }
}
