package com.renrelin.sip.tpm.payment.domain.invoice.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 付款发票
 */
@EqualsAndHashCode(callSuper = true)
@Data
@TableName("payment_invoice")
@Schema(title = "付款发票")
public class PaymentInvoice extends OtherFieldBaseEntity {

    /**
     * 付款单id
     */
    @Schema(title = "付款单id")
    private Long paymentInfoId;

    /**
     * 发票池id
     */
    @Schema(title = "发票池ID")
    private Long invoicePoolId;

    /**
     * 发票号码
     */
    @Schema(title = "发票号码")
    private String invoiceNum;

    /**
     * 发票代码
     */
    @Schema(title = "发票号代码")
    private String invoiceCode;

    /**
     * 发票类型
     */
    @Schema(title = "发票类型")
    private String invoiceType;

    /**
     * 发票类别
     */
    @Schema(title = "发票类别")
    private String invoiceCategory;

    /**
     * 备注
     */
    @Schema(title = "备注")
    private String remark;

    /**
     * 销方税号
     */
    @Schema(title = "销方税号")
    private String sellerRegisterNum;

    /**
     * 销方名称
     */
    @Schema(title = "销方名称")
    private String sellerName;

    /**
     * 购方税号
     */
    @Schema(title = "购方税号")
    private String purchaserRegisterNum;

    /**
     * 购方名称
     */
    @Schema(title = "购方名称")
    private String purchaserName;

    /**
     * 税率编码
     */
    @Schema(title = "税率编码")
    private BigDecimal taxRateCode;

    /**
     * 含税金额
     */
    @Schema(title = "含税金额")
    private BigDecimal withTaxAmount;

    /**
     * 不含税金额
     */
    @Schema(title = "不含税金额")
    private BigDecimal withoutTaxAmount;

    /**
     * 剩余可用金额（含税）
     */
    @Schema(title = "剩余可用金额（含税）")
    private BigDecimal availableTaxAmount;

    /**
     * 剩余可用金额（未税）
     */
    @Schema(title = "剩余可用金额（未税）")
    @TableField(exist = false)
    private BigDecimal availableWithoutTaxAmount;
    /**
     * 发票是否合规Y/N
     */
    @Schema(title = "发票是否合规Y/N")
    private String isCompliance;

    /**
     * 本次使用金额（含税）
     */
    @Schema(title = "本次使用金额（含税）")
    private BigDecimal withTaxAmountThisTime;

    /**
     * 本次使用金额（未税）
     */
    @Schema(title = "本次使用金额（未税）")
    @TableField(exist = false)
    private BigDecimal withoutTaxAmountThisTime;

    /**
     * 发票不合规类型
     */
    @Schema(title = "发票不合规类型")
    private String notComplianceType;

    /**
     * 不合规金额
     */
    @Schema(title = "不合规金额")
    private BigDecimal notComplianceAmount;

    /**
     * 发票图片id
     */
    @Schema(title = "发票图片ID")
    private String fileId;

    /**
     * 发票日期
     */
    @Schema(title = "发票日期")
    private LocalDate invoiceDate;

    /**
     * 行号
     */
    @Schema(title = "行号")
    private Integer detailIndex;

    /**
     * 收票公司
     */
    @Schema(title = "收票公司")
    private String receiptCompany;
    /**
     * 发票校验结果
     */
    @Schema(title = "发票校验结果")
    private String invoiceCheckResult;

    /**
     * 是否修改Y/N
     */
    @Schema(title = "是否修改Y/N")
    private String isModified;

    /**
     * 是否连号Y/N
     */
    @Schema(title = "是否连号Y/N")
    private String isContinuousNo;

    /**
     * 旅客
     */
    @Schema(title = "旅客")
    private String traveler;

    /**
     * 座位等级
     */
    @Schema(title = "座位等级")
    private String seatLevel;

    /**
     * 航班号/车次
     */
    @Schema(title = "航班号/车次")
    private String transportNo;

    /**
     * 出发城市
     */
    @Schema(title = "出发城市")
    private String departureCity;

    /**
     * 目的城市
     */
    @Schema(title = "目的城市")
    private String destinationCity;

    /**
     * 是否抵扣
     */
    @Schema(title = "是否抵扣Y/N")
    private String deductibleFlag;

    /**
     * 抵扣税额
     */
    @Schema(title = "抵扣税额")
    private BigDecimal deductibleTaxAmount;

    /**
     * 转出金额
     */
    @Schema(title = "转出金额")
    private BigDecimal transferOutAmount;
    /**
     * 商品名称
     */
    @Schema(title = "商品名称")
    private String goodsName;
    /**
     * 税收分类编码
     */
    @Schema(title = "税收分类编码")
    private String taxClassificationCode;
    /**
     * 采集时间
     */
    @Schema(title = "采集时间")
    private LocalDateTime collectedTime;
    /**
     * 开票公司
     */
    @Schema(title = "开票公司")
    private String drawerCompany;
    /**
     * 发票张数
     */
    @Schema(title = "发票张数")
    private Integer invoiceCount;
    /**
     * 是否发票云导入Y/N
     */
    @Schema(title = "是否发票云导入Y/N")
    private String cloudImportFlag;
    /**
     * 机场建设费
     */
    @Schema(title = "机场建设费")
    private BigDecimal airportConstructionFee;
    /**
     * 其他税费
     */
    @Schema(title = "其他税费")
    private BigDecimal otherTaxes;
    /**
     * 保险费
     */
    @Schema(title = "保险费")
    private BigDecimal insuranceFee;
    /**
     * 机场建设费及其他
     */
    @Schema(title = "机场建设费及其他")
    private BigDecimal airportConstructionOtherFee;
    /**
     * 发票来源
     */
    @Schema(title = "发票来源")
    private String invoiceSource;
    /**
     * 发票序列号
     */
    @Schema(title = "发票序列号")
    private String invoiceSerialNo;
    /**
     * 发票附件链接
     */
    @Schema(title = "发票附件链接")
    private String invoiceAttachmentUrl;
}
