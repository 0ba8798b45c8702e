package com.renrelin.sip.tpm.payment.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 核销列表查询DTO
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Schema(description = "核销列表查询DTO")
public class PaymentWriteOffPageQuery extends BaseQueryDTO {
    
    /**
     * 核销单号（支持模糊查询）
     */
    @Schema(description = "核销单号，支持模糊查询")
    private String paymentCode;
    
    /**
     * 公司主体编码
     */
    @Schema(description = "公司主体编码")
    private String companyCode;
    
    /**
     * SAP客户名称或编码（支持模糊查询）
     */
    @Schema(description = "SAP客户名称或编码，支持模糊查询")
    private String soldToSearch;
    
    /**
     * 费用户头名称或编码（支持模糊查询）
     */
    @Schema(description = "费用户头名称或编码，支持模糊查询")
    private String cspAccountSearch;
    
    /**
     * 核销方式
     */
    @Schema(description = "核销方式")
    private String paymentMethod;
    
    /**
     * 活动大类编码列表
     */
    @Schema(description = "活动大类编码列表")
    private List<String> activityTypeList;
    
    /**
     * 报销人（支持模糊查询）
     */
    @Schema(description = "报销人，支持模糊查询")
    private String applyUserName;
    
    /**
     * 报销开始时间
     */
    @Schema(description = "报销开始时间")
    private LocalDateTime applyStartTime;
    
    /**
     * 报销结束时间
     */
    @Schema(description = "报销结束时间")
    private LocalDateTime applyEndTime;
    
    /**
     * 核销状态
     */
    @Schema(description = "核销状态")
    private String status;
    
    /**
     * 当前登录用户ID
     */
    @Schema(description = "当前登录用户ID", hidden = true)
    private Long currentUserId;
}
