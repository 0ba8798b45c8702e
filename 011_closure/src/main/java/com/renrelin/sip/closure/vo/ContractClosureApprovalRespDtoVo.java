/*
 * Holds one row of the closure approval-center list, extending BaseTaskVO with the closure
 * record's codes, amounts, dates, applicant and approval details. Lombok's @Data generates the
 * getters, setters and toString, and @EqualsAndHashCode(callSuper = true) makes equality also
 * compare the inherited BaseTaskVO fields. Several values come in pairs of a code and its display
 * name, such as status, approval status, business type, payment method and dealer; each name field
 * is a separate value, not derived from its code here.
 */
package com.renrelin.sip.closure.vo;

import com.renrelin.sip.model.BaseTaskVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @desc 审批中心列表
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class ContractClosureApprovalRespDtoVo  extends BaseTaskVO {

    /**
     * 主键: id
     */
    @Schema(title ="主键id")
    private Long id;

    /**
     * 结案类型（活动，合同，返利）
     */
    @Schema(title ="结案类型（活动，合同，返利）")
    private String closureType;

    /**
     * 结案单号
     */
    @Schema(title ="结案单号")
    private String closureCode;

    /**
     * 合同/活动号
     */
    @Schema(title ="合同/活动号")
    private String originalBusinessCode;

    /**
     * 合同/活动名称
     */
    @Schema(title ="合同/活动名称")
    private String originalBusinessName;

    /**
     * 开始时间，精确到月
     */
    @Schema(title ="开始时间，精确到月")
    private LocalDate startDate;

    /**
     * 结束时间，精确到月
     */
    @Schema(title ="结束时间，精确到月")
    private LocalDate endDate;

    /**
     * 结案金额（含税）
     */
    @Schema(title ="结案金额（含税）")
    private BigDecimal closureWithTaxAmount;

    /**
     * 税率
     */
    @Schema(title ="税率")
    private BigDecimal taxRate;

    /**
     * 税金
     */
    @Schema(title ="税金")
    private BigDecimal taxRateAmount;

    /**
     * 结案金额（未税）
     */
    @Schema(title ="结案金额（未税）")
    private BigDecimal closureWithoutTaxAmount;

    /**
     * 文件上传版本号
     */
    @Schema(title ="文件上传版本号")
    private String fileIds;

    /**
     * 审批状态
     */
    @Schema(title ="审批状态")
    private String status;

    /**
     * 审批状态
     */
    @Schema(title ="审批状态")
    private String statusName;
    /**
     * 审批状态
     */
    @Schema(title ="审批状态")
    private String approvalStatus;
    /**
     * 审批状态的名称
     */
    @Schema(title ="审批状态的名称")
    private String approvalStatusName;
    /**
     * 申请人
     */
    @Schema(title ="申请人")
    private Long commitBy;

    /**
     * 申请人姓名
     */
    @Schema(title ="申请人姓名")
    private String commitUser;

    /**
     * 申请时间
     */
    @Schema(title ="申请时间")
    private LocalDateTime commitDate;

    /**
     * 备注
     */
    @Schema(title ="备注")
    private String remark;

    /**
     * 审批类型
     */
    @Schema(title ="审批类型")
    private String approvalType;

    /**
     * 审批节点
     */
    @Schema(title ="审批节点")
    private String approvalNode;

    /**
     * 审批时间
     */
    @Schema(title ="审批时间")
    private LocalDateTime approvalTime;
    /**
     * 业务类型key
     */
    @Schema(title ="业务类型key")
    private String businessType;

    /**
     * 业务类型名称
     */
    @Schema(title ="业务类型名称")
    private String businessTypeName;

    /**
     * bu名称
     */
    @Schema(title ="bu名称")
    private String businessZoneName;

    /**
     * 核销方式
     */
    @Schema(title ="核销方式")
    private String paymentMethod;
    private String paymentMethodName;

    /**
     * 结案方式 字典:closure_method by活动：activity、by 经销商：soldTo
     */
    @Schema(description = "结案方式 字典:closure_method by活动：activity、by 经销商：soldTo")
    private String closureMethod;

    /**
     * Name of the user who rejected the request, kept as a display string, whereas the applicant
     * is carried both as the Long commitBy and the name commitUser.
     */
    @Schema(title ="拒绝人")
    private String rejectUserName;
    /**
     * Free-text reason given with the rejection, separate from the general remark field.
     */
    @Schema(title ="拒绝原因")
    private String rejectReason;

    /**
     * Dealer display name, the counterpart of soldToCode below.
     */
    @Schema(title ="经销商名称")
    private String soldToName;
    /**
     * Dealer code, a plain String like the other business codes in this row.
     */
    @Schema(title ="经销商")
    private String soldToCode;

}
