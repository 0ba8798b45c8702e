/*
 * Entity for an invoice pool row in the invoice_info table, holding the invoice's identity, seller
 * and buyer, amounts, status and image reference. toVo builds its view object by copying all
 * matching properties with Hutool BeanUtil. It then adds readable names for the status tag,
 * invoice category, invoice type and company seal flag through enum lookups and a fixed yes/no
 * rule.
 */
package com.renrelin.sip.tpm.payment.domain.invoicePool.entity;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;
import com.renrelin.sip.tpm.payment.enums.InvoiceCategoryEnum;
import com.renrelin.sip.tpm.payment.enums.OperationTypeEnum;
import com.renrelin.sip.tpm.payment.enums.PaymentInvoiceTypeEnum;
import com.renrelin.sip.tpm.payment.vo.InvoiceInfoVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 发票池
 */
@TableName("invoice_info")
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "发票信息")
public class InvoiceInfo extends OtherFieldBaseEntity {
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
     * 发票类别
     */
    @Schema(title = "发票类别")
    private String invoiceCategory;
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
     * 状态[有效，无效]
     */
    @Schema(title = "状态[有效，无效]")
    private String status;

    @Schema(title = "发票图片ID")
    private Long fileId;

    /**
     * OperationTypeEnum turns these codes into display names in toVo.
     */
    @Schema(title = "状态标识[人工录入，上传识别，验真数据，人工修订]")
    private String statusTag;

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
     * Read as a flag: 1 means a seal is present, and any other value means none.
     */
    @Schema(title = "是否有公司印章")
    private Integer isCompanySeal;

    /**
     * Returns a new view object on each call and leaves the entity unchanged.
     */
    public InvoiceInfoVO toVo() {
        InvoiceInfoVO infoVO = new InvoiceInfoVO();
        BeanUtil.copyProperties(this, infoVO);
        // The display names are filled after the copy because the copy carries only the raw codes.
        infoVO.setStatusTagName(OperationTypeEnum.getMessageByCode(infoVO.getStatusTag()));
        infoVO.setInvoiceCategoryName(InvoiceCategoryEnum.getMessageByCode(infoVO.getInvoiceCategory()));
        // Null renders as an empty string, 1 as 是 and any other number as 否, so 0 and 2 both give
        // 否.
        infoVO.setIsCompanySealName(Optional.ofNullable(infoVO.getIsCompanySeal()).map(item -> {
            if (item == 1){
                return "是";
            }else {
                return "否";
            }
        }).orElse(""));
        infoVO.setInvoiceTypeName(PaymentInvoiceTypeEnum.getMessageByCode(infoVO.getInvoiceType()));
        return infoVO;
    }
}
