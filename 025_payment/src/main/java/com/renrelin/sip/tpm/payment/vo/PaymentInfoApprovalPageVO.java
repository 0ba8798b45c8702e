package com.renrelin.sip.tpm.payment.vo;

import com.renrelin.sip.model.BaseTaskVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 付款审批列表VO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title="付款审批列表VO")
public class PaymentInfoApprovalPageVO extends BaseTaskVO {

    /**
     * 主信息id
     */
    @Schema(title = "主信息id")
    private Long id;

    /**
     * 核销不同业务的类型：Activity，Contract
     */
    @Schema(title = "核销不同业务的类型：Activity，Contract")
    private String businessType;

    /**
     * 核销业务类型名称
     */
    @Schema(title = "核销业务类型名称")
    private String businessTypeName;

    /**
     * 付款方式
     */
    @Schema(title = "付款方式")
    private String paymentMethod;
    /**
     * 付款方式名称
     */
    @Schema(title = "付款方式名称")
    private String paymentMethodName;

    /**
     * 付款单号
     */
    @Schema(title = "付款单号")
    private String paymentCode;

    /**
     * 合同号，当business_type=Contract时必填
     */
    @Schema(title = "合同号，当business_type=Contract时必填")
    private String kacCode;

    /**
     * 收款人编码
     */
    @Schema(title = "收款人编码")
    private String payToCode;

    /**
     * 收款人名称
     */
    @Schema(title = "收款人名称")
    private String payToName;

    /**
     * 成本中心编码
     */
    @Schema(title = "成本中心编码")
    private String costCenterCode;

    /**
     * 成本中心名称
     */
    @Schema(title = "成本中心名称")
    private String costCenterName;

    /**
     * 架构代码（组织层级代码）
     */
    @Schema(title = "架构代码（组织层级代码）")
    private String hierarchyCode;

    /**
     * 未税金额
     */
    @Schema(title = "未税金额")
    private BigDecimal withoutTaxAmount;

    /**
     * 含税金额
     */
    @Schema(title = "含税金额")
    private BigDecimal withTaxAmount;

    /**
     * 税率
     */
    @Schema(description = "税率")
    private String taxRate;

    /**
     * 税额
     */
    @Schema(title = "税额")
    private BigDecimal taxAmount;

    /**
     * 申请人id
     */
    @Schema(title = "申请人id")
    private Long applyUserId;

    /**
     * 申请人姓名
     */
    @Schema(title = "申请人姓名")
    private String applyUserName;

    /**
     * 申请时间
     */
    @Schema(title = "申请时间")
    private LocalDateTime applyTime;

    /**
     * 状态
     */
    @Schema(title = "状态")
    private String status;

    /**
     * 状态名称
     */
    @Schema(title = "状态名称")
    private String statusName;

    /**
     * 当前审批节点
     */
    @Schema(title = "当前审批节点")
    private String approvalNode;

    /**
     * 审批人id（多个）
     */
    @Schema(title = "审批人id（多个）")
    private String approvalUserIds;

    /**
     * 审批人姓名（多个）
     */
    @Schema(title = "审批人姓名（多个）")
    private String approvalUserNames;

    /**
     * 最后审批时间
     */
    @Schema(title = "最后审批时间")
    private LocalDateTime lastApprovalTime;

    /**
     * 付款对象纳税人识别号
     */
    @Schema(title = "付款对象纳税人识别号")
    private String registerNum;

    /**
     * 操作按钮
     */
    @Schema(title = "操作按钮")
    private String operationButton;

    /**
     * 审批状态
     */
    @Schema(title = "审批状态")
    private String approvalStatus;
    /**
     * 审批状态名称
     */
    @Schema(title = "审批状态名称")
    private String approvalStatusName;

    /**
     * 业务单元名称
     */
    @Schema(title = "业务单元名称")
    private String businessZoneName;

    /**
     * 拒绝人
     */
    @Schema(title = "拒绝人")
    private String rejectUserName;
    /**
     * 拒绝原因
     */
    @Schema(title = "拒绝原因")
    private String rejectReason;
}
