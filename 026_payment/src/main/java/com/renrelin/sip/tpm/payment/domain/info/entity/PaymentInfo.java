/*
 * Maps one payment record to the payment_info table through MyBatis-Plus and adds its columns to
 * the base entity's fields: business type, payee, amounts, applicant, compliance and approval
 * state. Most fields are plain columns. The attachment id list and the item details are kept as
 * JSON text and turned back into Java objects by their type handlers. Lombok generates the
 * accessors, and equals and hashCode also compare the inherited base-class fields.
 */
package com.renrelin.sip.tpm.payment.domain.info.entity;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;
import com.renrelin.sip.tpm.payment.constants.PaymentInfoDTOJsonHandel;
import com.renrelin.sip.tpm.payment.dto.PaymentInfoDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * autoResultMap makes MyBatis-Plus build a result map that includes the field type handlers.
 * Without it, rows read from the table would not go through those handlers, and the JSON columns
 * would not fill the list and DTO fields.
 */
@TableName(value = "payment_info", autoResultMap = true)
@Data
@Schema(title = "付款信息")
@EqualsAndHashCode(callSuper = true)
public class PaymentInfo extends OtherFieldBaseEntity {

    @Schema(title = "核销不同业务的类型：Activity，Contract")
    private String businessType;

    @Schema(title = "付款方式")
    private String paymentMethod;

    @Schema(title = "付款单号")
    private String paymentCode;

    @Schema(title = "合同号，当business_type=Contract时必填")
    private String kacCode;

    @Schema(title = "原付款单号; 原借支、预票扣、预账扣单号")
    private String originalPaymentCode;

    @Schema(title = "付款日期")
    private LocalDate paymentDate;

    @Schema(title = "收款方类型(soldTo, vendor)")
    private String payToType;

    @Schema(title = "售达方编码")
    private String soldToCode;

    @Schema(title = "售达方名称")
    private String soldToName;

    @Schema(title = "供应商编码")
    private String vendorCode;

    @Schema(title = "供应商名称")
    private String vendorName;

    @Schema(title = "架构代码（组织层级代码）")
    private String hierarchyCode;

    /**
     * The three amounts are separate columns. Nothing in this class keeps them consistent, so code
     * that sets one amount must keep the others in step itself.
     */
    @Schema(title = "未税金额")
    private BigDecimal withoutTaxAmount;

    @Schema(title = "含税金额")
    private BigDecimal withTaxAmount;

    @Schema(title = "税额")
    private BigDecimal taxAmount;

    @Schema(title = "收单处理人")
    private String receiveUser;

    @Schema(title = "会计收单日期")
    private LocalDate receiveDate;

    @Schema(title = "业务核销资料提交时间")
    private LocalDate paymentDataSubmissionDate;

    @Schema(title = "收核资料日期（借支、冲借款、免费货、票扣)")
    private LocalDate paymentDataCollectDate;

    @Schema(title = "申请人id")
    private Long applyUserId;

    @Schema(title = "申请人姓名")
    private String applyUserName;

    @Schema(title = "申请时间")
    private LocalDateTime applyTime;

    @Schema(title = "备注")
    private String remarks;

    @Schema(title = "公司主体编码")
    private String companyCode;

    @Schema(title = "公司主体名称")
    private String companyName;

    @Schema(title = "费用户头编码")
    private String cspAccountCode;

    @Schema(title = "费用户头名称")
    private String cspAccountName;

    @Schema(title = "是否专票Y/N")
    private String isSpecialInvoice;

    @Schema(title = "是否多币别Y/N")
    private String isMultiCurrency;

    @Schema(title = "主题")
    private String theme;

    @Schema(title = "是否失败重推Y/N")
    private String failedRetryFlag;

    @Schema(title = "申请人所属公司code")
    private String applyCompanyCode;

    @Schema(title = "申请人所属公司name")
    private String applyCompanyName;

    @Schema(title = "申请人所属部门code")
    private String applyOrgCode;

    @Schema(title = "申请人所属部门name")
    private String applyOrgName;

    /**
     * This is an Integer, unlike the Y/N String flags, so a check for "already pushed" must
     * compare it with 1 and allow for null.
     */
    @Schema(title = "推送财务共享flag(1:已推送)")
    private Integer pushFlag;

    @Schema(title = "付款对象纳税人识别号")
    private String registerNum;

    @Schema(title = "银行账号")
    private String bankAccount;

    @Schema(title = "币种")
    private String currency;

    @Schema(title = "核销是否合规Y/N")
    private String isCompliance;

    @Schema(title = "不合规说明及原因")
    private String notComplianceRemarks;

    @Schema(title = "录入方式")
    private String sourceType;
    @Schema(title = "录入方式为文件，保存导入的文件")
    private String sourceFile;

    @Schema(title = "状态")
    private String status;
    @Schema(title = "当前审批节点")
    private String approvalNode;
    @Schema(title = "审批人id（多个）")
    private String approvalUserIds;
    @Schema(title = "审批人姓名（多个）")
    private String approvalUserNames;
    @Schema(title = "最后审批时间")
    private LocalDateTime lastApprovalTime;

    /**
     * JacksonTypeHandler writes the list to the column as a JSON array and reads it back into a
     * List<String> when rows are loaded.
     */
    @TableField(value = "attachment_file_ids", typeHandler = JacksonTypeHandler.class)
    private List<String> attachmentFileIds;

    /**
     * With FieldStrategy.ALWAYS, an update writes this column even when itemInfo is null. An
     * entity updated without itemInfo set therefore clears the stored item details, while the
     * other fields keep the default strategy and skip nulls.
     */
    @TableField(value = "item_info",
            typeHandler = PaymentInfoDTOJsonHandel.class,
            updateStrategy = FieldStrategy.ALWAYS)
    private PaymentInfoDTO itemInfo;

}
