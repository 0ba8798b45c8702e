/*
 * Echoes back which activity was synced and how many detail lines it held, and both boxed fields
 * may be null.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

@Data
@Schema(description = "TPM活动同步返回数据")
public class TpmActivitySyncReturnObjectDto implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    @Schema(description = "活动编码")
    private String actCode;
    
    @Schema(description = "明细行数量")
    private Integer detailCount;
}
