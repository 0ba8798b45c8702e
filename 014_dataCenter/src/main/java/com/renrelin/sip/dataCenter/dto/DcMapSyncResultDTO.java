/*
 * Reports the counts from one dc_map sync run, following records from fetching through
 * deduplication and existing-row checks to the rows inserted or skipped, plus a text message.
 */
package com.renrelin.sip.dataCenter.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * dc_map 行政区划同步结果
 */
@Data
@Schema(title = "dc_map行政区划同步结果")
public class DcMapSyncResultDTO implements Serializable {

    @Schema(title = "官方接口返回并转换后的记录数")
    private Integer remoteCount;

    @Schema(title = "按mapCode去重后的记录数")
    private Integer deduplicatedCount;

    @Schema(title = "数据库已存在记录数")
    private Integer existingCount;

    @Schema(title = "本次新增入库记录数")
    private Integer insertCount;

    @Schema(title = "本次跳过记录数（重复或已存在）")
    private Integer skippedCount;

    @Schema(title = "处理结果说明")
    private String message;
}
