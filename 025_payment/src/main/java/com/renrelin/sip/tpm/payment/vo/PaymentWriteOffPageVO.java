package com.renrelin.sip.tpm.payment.vo;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 核销列表VO
 * 用于核销列表查询页面展示的数据结构
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(description = "核销列表VO")
public class PaymentWriteOffPageVO extends BaseVO {

    /**
     * 主信息ID
     */
    @Schema(description = "主信息ID")
    private Long id;

    /**
     * 状态编码
     */
    @Schema(description = "状态编码")
    private String status;

    /**
     * 状态名称
     */
    @Schema(description = "状态名称")
    private String statusName;

    /**
     * 核销单号
     */
    @Schema(description = "核销单号")
    private String paymentCode;

    /**
     * 核销方式编码
     */
    @Schema(description = "核销方式编码")
    private String paymentMethod;

    /**
     * 核销方式名称
     */
    @Schema(description = "核销方式名称")
    private String paymentMethodName;

    /**
     * 活动大类编码，多个用逗号分隔
     */
    @Schema(description = "活动大类编码，多个用逗号分隔")
    private String activityTypes;

    /**
     * 活动大类名称，多个用逗号分隔
     */
    @Schema(description = "活动大类名称，多个用逗号分隔")
    private String activityTypeNames;

    /**
     * 本次申请核销金额（未税）
     */
    @Schema(description = "本次申请核销金额（未税）")
    private BigDecimal withoutTaxAmount;

    /**
     * 本次申请核销金额（含税）
     */
    @Schema(description = "本次申请核销金额（含税）")
    private BigDecimal withTaxAmount;

    /**
     * 税额
     */
    @Schema(description = "税额")
    private BigDecimal taxAmount;

    /**
     * SAP客户名称
     */
    @Schema(description = "SAP客户名称")
    private String soldToName;

    /**
     * SAP客户编码
     */
    @Schema(description = "SAP客户编码")
    private String soldToCode;

    /**
     * 费用户头名称
     */
    @Schema(description = "费用户头名称")
    private String cspAccountName;

    /**
     * 费用户头编码
     */
    @Schema(description = "费用户头编码")
    private String cspAccountCode;

    /**
     * 报销人ID
     */
    @Schema(description = "报销人ID")
    private Long applyUserId;

    /**
     * 报销人
     */
    @Schema(description = "报销人")
    private String applyUserName;

    /**
     * 报销时间
     */
    @Schema(description = "报销时间")
    private LocalDateTime applyTime;

    /**
     * 最后审批时间
     */
    @Schema(description = "最后审批时间")
    private LocalDateTime lastApprovalTime;

    /**
     * 当前审批人姓名，多个用逗号分隔
     */
    @Schema(description = "当前审批人姓名，多个用逗号分隔")
    private String approvalUserNames;

    /**
     * 付款状态，预留字段
     */
    @Schema(description = "付款状态，预留字段")
    private String paymentStatus;

    /**
     * 付款结果，预留字段
     */
    @Schema(description = "付款结果，预留字段")
    private String paymentResult;

    /**
     * 操作按钮
     */
    @Schema(description = "操作按钮")
    private String operationButton;
}
