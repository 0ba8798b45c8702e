/*
 * Carries one invoice's identity, parties, tax data, amounts and status fields, with Lombok
 * generating the plain accessors. Hand-written getters for the used and remaining amounts take the
 * place of Lombok's, so null amounts read as zero. The remaining amounts are computed as total
 * minus used, not read from their stored fields. toRow flattens an instance into a fixed-order
 * list for a tabular export, taking the creator name and time from BaseVO getters.
 */
package com.renrelin.sip.tpm.payment.vo;

import com.renrelin.sip.model.BaseVO;
import com.renrelin.sip.sys.vo.AttachmentFileVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * callSuper = true makes equals and hashCode compare BaseVO's state as well as the fields declared
 * here.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "发票信息")
public class InvoiceInfoVO extends BaseVO {
    /*-------------- 发票相关 --------------*/
    /**
     * 发票代码
     */
    @Schema(title = "发票代码")
    private String invoiceCode;

    /**
     * 发票号码
     */
    @Schema(title = "发票号码")
    private String invoiceNum;

    /**
     * 发票类型
     */
    @Schema(title = "发票类型")
    private String invoiceType;
    /**
     * Each Name field pairs display text with the code beside it; toRow exports the names for type
     * and category but the raw taxRate code, not taxRateName.
     */
    @Schema(title = "发票类型名称")
    private String invoiceTypeName;

    /**
     * 发票类别
     */
    @Schema(title = "发票类别")
    private String invoiceCategory;
    @Schema(title = "发票类别名称")
    private String invoiceCategoryName;

    /**
     * 开票日期
     */
    @Schema(title = "开票日期")
    private LocalDate invoiceDate;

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
     * 税率
     */
    @Schema(title = "税率")
    private String taxRate;
    @Schema(title = "税率名称")
    private String taxRateName;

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
     * 审批状态
     */
    @Schema(title = "审批状态")
    private String status;

    /**
     * 发票图片ID
     */
    @Schema(title = "发票图片ID")
    private Long fileId;

    /**
     * 状态标识[人工录入，上传识别，验真数据，人工修订]
     */
    @Schema(title = "状态标识[人工录入，上传识别，验真数据，人工修订]")
    private String statusTag;

    /**
     * 状态标识名称
     */
    @Schema(title = "状态标识[人工录入，上传识别，验真数据，人工修订]")
    private String statusTagName;

    /**
     * 开票备注
     */
    @Schema(title = "开票备注")
    private String remark;

    /**
     * 发票联数
     */
    @Schema(title = "发票联数")
    private String invoiceLinkNum;

    /**
     * 效验码
     */
    @Schema(title = "效验码")
    private String verificationCode;

    /**
     * 是否有公司印章 0:不存在印章 1：存在印章
     */
    @Schema(title = "是否有公司印章 0:不存在印章 1：存在印章")
    private Integer isCompanySeal;

    /**
     * 是否有公司印章名称
     */
    @Schema(title = "是否有公司印章")
    private String isCompanySealName;

    /**
     * 已占用含税金额
     */
    @Schema(title = "已占用含税金额")
    private BigDecimal usePaymentAmount;

    /**
     * 剩余可用含税金额
     */
    @Schema(title = "剩余可用含税金额")
    private BigDecimal remainingPaymentAmount;

    /**
     * 已占用未税金额
     */
    @Schema(title = "已占用末税金额")
    private BigDecimal usePaymentAmountWithout;

    /**
     * 剩余可占用未税金额
     */
    @Schema(title = "剩余可占用末税金额")
    private BigDecimal remainingPaymentAmountWithout;

    @Schema(title = "业务单元名称")
    private String businessZoneName;

    @Schema(title = "file信息")
    private AttachmentFileVO attachmentFileVO;

    @Schema(title = "发票付款数据")
    private List<InvoicePaymentDataVO> paymentDataVOS;


    /**
     * 已占用含税金额
     * 如果usePaymentAmount为null，返回BigDecimal.ZERO
     */
    public BigDecimal getUsePaymentAmount() {
        // Because this getter exists, Lombok does not generate one, so every caller, toRow
        // included, sees 0 instead of null for an unset amount.
        if (usePaymentAmount == null) {
            return BigDecimal.ZERO;
        }
        return usePaymentAmount;
    }

    /**
     * 已占用未税金额
     * 如果usePaymentAmountWithout为null，返回BigDecimal.ZERO
     */
    public BigDecimal getUsePaymentAmountWithout() {
        if (usePaymentAmountWithout == null) {
            return BigDecimal.ZERO;
        }
        return usePaymentAmountWithout;
    }

    /**
     * 剩余可用含税金额
     * withTaxAmount为null时返回BigDecimal.ZERO；usePaymentAmount为null时按0计算
     */
    public BigDecimal getRemainingPaymentAmount() {
        // A null total yields 0 whatever has been used. Example: total 1000.00 with used 300.00
        // gives 700.00, and with used null gives 1000.00. Nothing clamps the result, so used above
        // total gives a negative value. The remainingPaymentAmount field is never read here, so a
        // value set on it is not what this getter returns.
        if (withTaxAmount == null) {
            return BigDecimal.ZERO;
        }

        // Reads the field directly rather than getUsePaymentAmount, with the same null-to-zero
        // effect.
        BigDecimal safeUsePaymentAmount = Optional.ofNullable(usePaymentAmount).orElse(BigDecimal.ZERO);
        return withTaxAmount.subtract(safeUsePaymentAmount);
    }

    /**
     * 剩余可用不含税金额
     * withoutTaxAmount为null时返回BigDecimal.ZERO；usePaymentAmountWithout为null时按0计算
     */
    public BigDecimal getRemainingPaymentAmountWithout() {
        // Mirrors the with-tax calculation on the without-tax pair. Example: 884.96 minus a null
        // used amount gives 884.96.
        if (withoutTaxAmount == null) {
            return BigDecimal.ZERO;
        }

        BigDecimal safeUsePaymentAmountWithout = Optional.ofNullable(usePaymentAmountWithout).orElse(BigDecimal.ZERO);
        return withoutTaxAmount.subtract(safeUsePaymentAmountWithout);
    }


    /**
     * 顺序：
     * 发票种类    发票类别   销方税号   销方名称   购方税号   购方名称    发票号码    发票代码   开票日期    金额
     * 税率           含税金额       备注         已占用含税发票金额   剩余可用含税金额   经办人   创建日期
     */
    public static List<Object> toRow(InvoiceInfoVO po) {
        // Cell order must stay in step with the header order listed above; inserting or moving an
        // add shifts every later column. Getters that return null add null cells, except the used
        // and remaining amounts, which come out as 0. A null po throws NullPointerException at the
        // first getter.
        List<Object> row = new ArrayList<>();
        row.add(po.getInvoiceTypeName());
        row.add(po.getInvoiceCategoryName());
        row.add(po.getSellerRegisterNum());
        row.add(po.getSellerName());
        row.add(po.getPurchaserRegisterNum());
        row.add(po.getPurchaserName());
        row.add(po.getInvoiceNum());
        row.add(po.getInvoiceCode());
        row.add(po.getInvoiceDate());
        // The column headed amount holds the without-tax amount, while the with-tax amount follows
        // after the tax rate.
        row.add(po.getWithoutTaxAmount());
        row.add(po.getTaxRate());
        row.add(po.getWithTaxAmount());
        row.add(po.getRemark());
        // These two cells come from the overriding getters, so the remaining value is recomputed
        // from the totals at export time.
        row.add(po.getUsePaymentAmount());
        row.add(po.getRemainingPaymentAmount());
        // Creator name and creation time come from BaseVO's inherited getters.
        row.add(po.getCreatedUserName());
        row.add(po.getCreatedTime());
        return row;

    }
}
