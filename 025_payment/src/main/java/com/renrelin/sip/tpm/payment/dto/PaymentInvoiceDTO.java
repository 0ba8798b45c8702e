/*
 * Carries one invoice line attached to a payment record, together with its tax-inclusive and
 * tax-exclusive totals, the remaining and currently used amounts, compliance and deduction flags,
 * and travel-ticket details. Lombok generates the accessors, equals, hashCode and toString, and
 * the Swagger schema annotations describe each field for the generated API documentation. The
 * class holds only data: it has no logic, so any checks on amounts or flags must happen wherever
 * it is filled.
 */
package com.renrelin.sip.tpm.payment.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode(callSuper = true)
public class PaymentInvoiceDTO extends BaseBusinessZonePojo {

    /**
     * Boxed type, so it is null until assigned; two rows that are both null here still compare
     * equal if every other field matches.
     */
    @Schema(description = "发票信息行id")
    private Long id;

    /**
     * A reference by id to the owning payment record, not an embedded object, so loading the
     * payment is up to the caller.
     */
    @Schema(description = "付款单id")
    private Long paymentInfoId;
    @Schema(description = "发票池ID")
    private Long invoicePoolId;
    @Schema(description = "发票号码")
    private String invoiceNum;
    @Schema(description = "发票号代码")
    private String invoiceCode;
    @Schema(description = "发票类型")
    private String invoiceType;
    @Schema(description = "发票类别")
    private String invoiceCategory;
    @Schema(description = "销方税号")
    private String sellerRegisterNum;
    @Schema(description = "销方名称")
    private String sellerName;
    @Schema(description = "购方税号")
    private String purchaserRegisterNum;
    @Schema(description = "购方名称")
    private String purchaserName;
    @Schema(description = "税率编码")
    private BigDecimal taxRateCode;
    /**
     * Equality uses BigDecimal.equals, which is scale-sensitive, so 100.0 and 100.00 make two
     * otherwise identical DTOs unequal; normalise the scale before comparing.
     */
    @Schema(description = "含税金额")
    private BigDecimal withTaxAmount;
    @Schema(description = "不含税金额")
    private BigDecimal withoutTaxAmount;
    /**
     * Nothing in this class keeps the remaining amounts at or below the invoice totals above, so
     * any such limit must be enforced by the caller.
     */
    @Schema(description = "剩余可用金额（含税）")
    private BigDecimal availableTaxAmount;
    @Schema(description = "剩余可用金额（未税）")
    private BigDecimal availableWithoutTaxAmount;

    /**
     * Plain String rather than boolean, so values other than Y and N are accepted and null is
     * possible.
     */
    @Schema(description = "发票是否合规Y/N")
    private String isCompliance;
    
    /**
     * The class does not check this amount against the remaining available amount; callers must
     * keep it within that limit.
     */
    @Schema(description = "本次使用金额（含税）")
    private BigDecimal withTaxAmountThisTime;
    @Schema(description = "本次使用金额（未税）")
    private BigDecimal withoutTaxAmountThisTime;

    @Schema(description = "发票不合规类型")
    private String notComplianceType;
    @Schema(description = "不合规金额")
    private BigDecimal notComplianceAmount;

    /**
     * Date only, with no time or zone, unlike the collection timestamp further down, which is a
     * LocalDateTime.
     */
    @Schema(description = "发票日期")
    private LocalDate invoiceDate;
    
    @Schema(description = "备注")
    private String remark;
    
    /**
     * Free-form extension slots with no fixed meaning in this class.
     */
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
    /**
     * Held as a raw string; it is neither parsed nor validated as JSON here.
     */
    @Schema(description = "json扩展字段")
    private String extraJson;

    @Schema(description = "发票图片ID")
    private String fileId;

    /**
     * Boxed Integer, so an unset row position stays null rather than defaulting to zero.
     */
    @Schema(description = "行号")
    private Integer detailIndex;

    /**
     * 发票来源[enter,choose]
     */
    @Schema(description = "发票来源[enter,choose]")
    private String invoiceDataSource;
    
    /**
     * 操作标识-手工录入,自动导入
     */
    @Schema(description = "操作标识-手工录入,自动导入")
    private String operationType;

    /**
     * 收票公司
     */
    @Schema(description = "收票公司")
    private String receiptCompany;
    
    /**
     * 发票校验结果
     */
    @Schema(description = "发票校验结果")
    private String invoiceCheckResult;

    /**
     * 是否修改Y/N
     */
    @Schema(description = "是否修改Y/N")
    private String isModified;

    /**
     * 是否连号Y/N
     */
    @Schema(description = "是否连号Y/N")
    private String isContinuousNo;
    
    /**
     * 旅客
     */
    @Schema(description = "旅客")
    private String traveler;
    
    /**
     * 座位等级
     */
    @Schema(description = "座位等级")
    private String seatLevel;

    /**
     * 航班号/车次
     */
    @Schema(description = "航班号/车次")
    private String transportNo;

    /**
     * 出发城市
     */
    @Schema(description = "出发城市")
    private String departureCity;

    /**
     * 目的城市
     */
    @Schema(description = "目的城市")
    private String destinationCity;
    
    /**
     * 是否抵扣Y/N
     */
    @Schema(description = "是否抵扣Y/N")
    private String deductibleFlag;
    
    /**
     * 抵扣税额
     */
    @Schema(description = "抵扣税额")
    private BigDecimal deductibleTaxAmount;

    /**
     * 转出金额
     */
    @Schema(description = "转出金额")
    private BigDecimal transferOutAmount;

    /**
     * 商品名称
     */
    @Schema(description = "商品名称")
    private String goodsName;
    
    /**
     * 税收分类编码
     */
    @Schema(description = "税收分类编码")
    private String taxClassificationCode;
    
    
    /**
     * 采集时间
     */
    @Schema(description = "采集时间")
    private LocalDateTime collectedTime;

    /**
     * 开票公司
     */
    @Schema(description = "开票公司")
    private String drawerCompany;
    
    /**
     * 发票张数
     */
    @Schema(description = "发票张数")
    private Integer invoiceCount;
    
    /**
     * 是否发票云导入Y/N
     */
    @Schema(description = "是否发票云导入Y/N")
    private String cloudImportFlag;
    
    /**
     * 机场建设费
     */
    @Schema(description = "机场建设费")
    private BigDecimal airportConstructionFee;
    
    /**
     * 其他税费
     */
    @Schema(description = "其他税费")
    private BigDecimal otherTaxes;
    
    /**
     * 保险费
     */
    @Schema(description = "保险费")
    private BigDecimal insuranceFee;
    
    /**
     * 机场建设费及其他
     */
    @Schema(description = "机场建设费及其他")
    private BigDecimal airportConstructionOtherFee;
    
    /**
     * 发票来源
     */
    @Schema(description = "发票来源")
    private String invoiceSource;
    
    /**
     * 发票序列号
     */
    @Schema(description = "发票序列号")
    private String invoiceSerialNo;
    
    /**
     * 发票附件链接
     */
    @Schema(description = "发票附件链接")
    private String invoiceAttachmentUrl;
}
