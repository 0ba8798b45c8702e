/*
 * Carries the header of one manual rebate adjustment between layers and over the API: its code,
 * version, approval status, applicant and attachments. Lombok generates the accessors and an
 * equality check that also covers the BaseVO fields.
 */
package com.renrelin.sip.contract.dto;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "人工调整info参数")
public class RebateAdjustInfoDto extends BaseVO {
    
    @Schema(title = "人工调整 id")
    private Long id;
    
    @Schema(title = "调整单号")
    private String adjustCode;
    
    /**
     * Held as a list, so one adjustment can cover several organisation levels.
     */
    @Schema(title = "组织层级code")
    private List<String> hierarchyCode;
    
    @Schema(title = "文件上传版本号")
    private List<String> attachmentFileIds;
    
    @Schema(title = "版本号")
    private Integer version;
    
    @Schema(title = "审批状态")
    private String status;
    
    @Schema(title = "备注")
    private String remark;
    
    @Schema(title = "申请人")
    private Long commitBy;
    
    @Schema(title = "申请人姓名")
    private String commitUser;
    
    @Schema(title = "申请时间")
    private LocalDateTime commitDate;
    
}
