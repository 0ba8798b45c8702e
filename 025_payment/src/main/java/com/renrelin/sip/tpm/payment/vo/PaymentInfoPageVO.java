/*
 * Carries one row of the payment list page: the payment's identity, payee, cost center, amounts,
 * applicant, approval state and a nested saved draft. Lombok's @Data generates the getters,
 * setters, toString, equals and hashCode, and each @Schema annotation documents its field in the
 * generated OpenAPI description.
 */
package com.renrelin.sip.tpm.payment.vo;

import com.renrelin.sip.model.BaseVO;
import com.renrelin.sip.tpm.payment.dto.PaymentInfoDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Because callSuper is true, equals and hashCode also compare the inherited BaseVO fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(description = "付款列表VO")
public class PaymentInfoPageVO extends BaseVO {

    @Schema(description = "主信息id")
    private Long id;

    @Schema(description = "核销不同业务的类型：Activity，Contract")
    private String businessType;

    @Schema(description = "核销业务类型名称")
    private String businessTypeName;

    @Schema(description = "付款方式")
    private String paymentMethod;

    @Schema(description = "付款方式名称")
    private String paymentMethodName;

    @Schema(description = "付款单号")
    private String paymentCode;

    /**
     * Only described as required for the Contract business type; this class stores it as a plain
     * nullable String.
     */
    @Schema(description = "合同号，当business_type=Contract时必填")
    private String kacCode;

    @Schema(description = "收款人编码")
    private String payToCode;

    @Schema(description = "收款人名称")
    private String payToName;

    @Schema(description = "成本中心编码")
    private String costCenterCode;

    @Schema(description = "成本中心名称")
    private String costCenterName;

    @Schema(description = "架构代码（组织层级代码）")
    private String hierarchyCode;

    /**
     * The amounts are BigDecimal so decimal values stay exact, while taxRate is a String and must
     * be parsed before use in arithmetic.
     */
    @Schema(description = "未税金额")
    private BigDecimal withoutTaxAmount;

    @Schema(description = "含税金额")
    private BigDecimal withTaxAmount;

    @Schema(description = "税率")
    private String taxRate;

    @Schema(description = "税额")
    private BigDecimal taxAmount;

    @Schema(description = "申请人id")
    private Long applyUserId;

    @Schema(description = "申请人姓名")
    private String applyUserName;

    @Schema(description = "申请时间")
    private LocalDateTime applyTime;

    @Schema(description = "状态")
    private String status;

    @Schema(description = "状态名称")
    private String statusName;

    @Schema(description = "当前审批节点")
    private String approvalNode;

    /**
     * Several approvers share this one String, and their names share the next field.
     */
    @Schema(description = "审批人id（多个）")
    private String approvalUserIds;

    @Schema(description = "审批人姓名（多个）")
    private String approvalUserNames;

    @Schema(description = "最后审批时间")
    private LocalDateTime lastApprovalTime;

    @Schema(description = "付款对象纳税人识别号")
    private String registerNum;

    @Schema(description = "操作按钮")
    private String operationButton;

    /**
     * Typed as a PaymentInfoDTO rather than raw text, so a JSON serializer writes it out as a
     * nested object.
     */
    @Schema(description = "暂存json")
    private PaymentInfoDTO itemInfo;

    @Schema(description = "业务单元名称")
    private String businessZoneName;
}
