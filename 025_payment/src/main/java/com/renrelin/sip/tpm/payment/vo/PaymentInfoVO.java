/*
 * Carries the full detail of one payment document for API responses. It holds header fields for
 * payee, organisation, amounts, approval state and extension slots, plus child lists for invoices,
 * activity and contract cost items, prepayment clearing, receipt details and budget occupation.
 * Lombok generates the accessors and object methods, and Swagger annotations describe each field
 * in the OpenAPI schema. The class computes and checks nothing, so keeping the fields consistent
 * is up to the code that fills it.
 */
package com.renrelin.sip.tpm.payment.vo;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(description = "付款详情VO")
public class PaymentInfoVO extends BaseVO {

    @Schema(description = "主信息id")
    private Long id;

    //-----------------基础信息
    // basic information
    @Schema(description = "核销不同业务的类型：Activity，Contract")
    private String businessType;
    /**
     * Code/name pairs like this one keep a raw code beside its display label, and nothing links
     * the two, so a change to one should set both.
     */
    @Schema(description = "核销业务类型名称")
    private String businessTypeName;
    @Schema(description = "付款方式")
    private String paymentMethod;
    @Schema(description = "付款方式名称")
    private String paymentMethodName;

    @Schema(description = "付款单号")
    private String paymentCode;
    @Schema(description = "合同号，当business_type=Contract时必填")
    private String kacCode;
    @Schema(description = "原付款单号; 原借支、预票抵、预账抵单号")
    private String originalPaymentCode;
    @Schema(description = "付款日期")
    private LocalDate paymentDate;
    /**
     * Both the sold-to pair and the vendor pair exist on every instance, and nothing here clears
     * the pair that does not match this type.
     */
    @Schema(description = "收款方类型(soldTo, vendor)")
    private String payToType;
    @Schema(description = "售达方编码")
    private String soldToCode;
    @Schema(description = "售达方名称")
    private String soldToName;
    @Schema(description = "供应商编码")
    private String vendorCode;
    @Schema(description = "供应商名称")
    private String vendorName;

    @Schema(description = "成本中心编码")
    private String costCenterCode;
    @Schema(description = "成本中心名称")
    private String costCenterName;

    @Schema(description = "架构代码（组织层级代码）")
    private String hierarchyCode;

    /**
     * BigDecimal keeps amounts exact. No check here ties the with-tax amount to the untaxed amount
     * plus tax.
     */
    @Schema(description = "未税金额")
    private BigDecimal withoutTaxAmount;
    @Schema(description = "含税金额")
    private BigDecimal withTaxAmount;
    @Schema(description = "税额")
    private BigDecimal taxAmount;
    @Schema(description = "收单处理人")
    private String receiveUser;
    @Schema(description = "会计收单日期")
    private LocalDate receiveDate;
    @Schema(description = "业务核销资料提交时间")
    private LocalDate paymentDataSubmissionDate;
    @Schema(description = "收核资料日期（借支、冲借款、免费货、票扣)")
    private LocalDate paymentDataCollectDate;

    @Schema(description = "申请人id")
    private Long applyUserId;
    @Schema(description = "申请人姓名")
    private String applyUserName;
    @Schema(description = "申请时间")
    private LocalDateTime applyTime;
    @Schema(description = "备注")
    private String remarks;

    @Schema(description = "公司主体编码")
    private String companyCode;
    @Schema(description = "公司主体名称")
    private String companyName;
    @Schema(description = "费用户头编码")
    private String cspAccountCode;
    @Schema(description = "费用户头名称")
    private String cspAccountName;

    /**
     * These flags are Y/N strings rather than booleans, so null is a possible third state that
     * readers must handle.
     */
    @Schema(description = "是否专票Y/N")
    private String isSpecialInvoice;
    @Schema(description = "是否多币别Y/N")
    private String isMultiCurrency;
    @Schema(description = "主题")
    private String theme;
    @Schema(description = "是否失败重推Y/N")
    private String failedRetryFlag;

    @Schema(description = "申请人所属公司code")
    private String applyCompanyCode;
    @Schema(description = "申请人所属公司name")
    private String applyCompanyName;
    @Schema(description = "申请人所属部门code")
    private String applyOrgCode;
    @Schema(description = "申请人所属部门name")
    private String applyOrgName;

    @Schema(description = "付款对象纳税人识别号")
    private String registerNum;
    @Schema(description = "银行账号")
    private String bankAccount;
    @Schema(description = "币种")
    private String currency;

    @Schema(description = "核销是否合规Y/N")
    private String isCompliance;
    @Schema(description = "不合规说明及原因")
    private String notComplianceRemarks;

    @Schema(description = "录入方式")
    private String sourceType;
    @Schema(description = "录入方式为文件，保存导入的文件")
    private String sourceFile;

    @Schema(description = "状态")
    private String status;
    @Schema(description = "状态名称")
    private String statusName;

    @Schema(description = "当前审批节点")
    private String approvalNode;
    /**
     * Several approvers share one string, and the separator is whatever the filling code uses.
     */
    @Schema(description = "审批人id（多个）")
    private String approvalUserIds;
    @Schema(description = "审批人姓名（多个）")
    private String approvalUserNames;
    @Schema(description = "最后审批时间")
    private LocalDateTime lastApprovalTime;


    /**
     * Lombok's setter stores the list reference it is given, so later changes to that list show
     * through this object.
     */
    @Schema(description = "附件IDs")
    private List<String> attachmentFileIds;

    @Schema(description = "扩展字段1")
    private String otherField1;
    @Schema(description = "扩展字段2")
    private String otherField2;
    @Schema(description = "扩展字段3")
    private String otherField3;
    @Schema(description = "扩展字段4")
    private String otherField4;
    @Schema(description = "扩展字段5")
    private String otherField5;
    @Schema(description = "扩展字段6")
    private String otherField6;
    @Schema(description = "json扩展字段")
    private String extraJson;

    /**
     * Each child list may be null or empty depending on the filler, so iterating callers should
     * guard against null.
     */
    @Schema(description = "发票信息")
    private List<PaymentInvoiceVO> invoiceList;

    /**
     * Activity and contract details share PaymentItemVO, so only the list an item sits in tells
     * which kind of term it is.
     */
    @Schema(description = "活动条款费用详情")
    private List<PaymentItemVO> activityDetailList;
    @Schema(description = "合同条款费用详情")
    private List<PaymentItemVO> contractDetailList;
    @Schema(description = "冲销明细")
    private List<PaymentClearPrepaymentVO> clearPrepaymentList;
    @Schema(description = "收款信息明细")
    private List<PaymentReceiveDetailVO> receiveInfoList;
    @Schema(description = "预算占用明细")
    private List<PaymentBudgetOccupyDetailVO> budgetOccupyDetailList;
    /**
     * 返回属性：业务单元名称
     */
    @Schema(description = "业务单元名称")
    private String businessZoneName;


}
