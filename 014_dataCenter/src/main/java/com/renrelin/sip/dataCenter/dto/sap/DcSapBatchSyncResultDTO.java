/*
 * Reports the counts and a message for one batch sync run; every count is a boxed Integer, so a
 * count that was never set stays null.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

@Data
@Schema(title = "SAP批量同步结果")
public class DcSapBatchSyncResultDTO implements Serializable {

    @Schema(title = "接收记录数")
    private Integer receivedCount;

    @Schema(title = "有效记录数（去重且唯一键不为空）")
    private Integer validCount;

    @Schema(title = "预计新增数")
    private Integer insertCount;

    @Schema(title = "预计更新数")
    private Integer updateCount;

    @Schema(title = "失败数")
    private Integer failedCount;

    @Schema(title = "提示信息")
    private String message;
}
