/*
 * Carries one activity's header fields and its detail lines as the payload of a TPM activity sync.
 * Lombok's @Data generates the accessors, equals, hashCode and toString, and the Schema
 * annotations describe each field in the OpenAPI docs.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
@Schema(description = "TPM活动同步请求")
public class TpmActivitySyncRequestDto implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    @Schema(description = "活动编码")
    private String actCode;
    
    @Schema(description = "活动名称")
    private String actName;
    
    /**
     * Both dates are held as plain text, so nothing here checks the yyyy-MM-dd format or that the
     * start comes before the end.
     */
    @Schema(description = "活动开始时间，格式yyyy-MM-dd")
    private String actStartTime;
    
    @Schema(description = "活动结束时间，格式yyyy-MM-dd")
    private String actEndTime;
    
    @Schema(description = "项目主题")
    private String projectTheme;
    
    @Schema(description = "申请人")
    private String applicant;
    
    @Schema(description = "申请人公司")
    private String applicantCompany;
    
    @Schema(description = "申请人部门")
    private String applicantDept;
    
    @Schema(description = "业务标识编码")
    private String businessSignCode;
    
    @Schema(description = "业务标识")
    private String businessSign;
    
    @Schema(description = "活动类型编码")
    private String actTypeCode;
    
    @Schema(description = "活动类型")
    private String actType;
    
    /**
     * Element type is TpmActivitySyncDetailDto, and nothing here stops the list from being null or
     * empty.
     */
    @Schema(description = "明细行列表")
    private List<TpmActivitySyncDetailDto> details;
}
