/*
 * Wraps the result of an activity sync as an error code, its message, and a return object.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

@Data
@Schema(description = "TPM活动同步响应")
public class TpmActivitySyncResponseDto implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Boxed, so it may be null, and only 0 marks success.
     */
    @Schema(description = "错误码，0表示成功")
    private Integer errorCode;
    
    @Schema(description = "错误信息")
    private String errorMessage;
    
    @Schema(description = "返回数据对象")
    private TpmActivitySyncReturnObjectDto returnObject;
}
