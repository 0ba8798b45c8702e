/*
 * Maps one row of the exec_result_sell_in table, holding a sell-in order line with its customer,
 * material, price and tax-split amounts. Lombok generates the accessors, and getGsSales reads
 * through them to choose which stored amount counts as sales for a calculation.
 */
package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.contract.enums.ContractCalculateBaseEnum;
import com.renrelin.sip.dataCenter.enums.YesOrNo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;

/**
 * Equality and hash code include the BaseEntity fields as well as this class's own fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "exec_result_sell_in",autoResultMap = true)
public class ExecResultSellIn extends BaseEntity {
    /**
     * The segment code is kept beside its local and English names, so a row can be shown without
     * another lookup.
     */
    private String segment;
    private String segmentLocalName;
    private String segmentEngName;
    /**
     * 业务月份
     */
    private Integer financialMonth;
    /**
     * TPM活动月
     */
    private Integer tpmFinancialMonth;
    /**
     * 销售订单编号
     */
    private String salesOrderNumber;
    /**
     * 销售订单行项目
     */
    private String salesOrderItem;
    /**
     * 单据日期/开票日期
     */
    private Date billingDate;
    /**
     * The sold-to party and account group are copied into the row as codes, local names and a
     * type.
     */
    private String soldToCode;
    private String soldToLocalName;
    private String soldToType;
    private String accountGroupCode;
    private String accountGroupLocalName;
    private String materialCode;
    private String materialLocalName;
    private String materialSeriesCode;
    /**
     * Quantity and unit are kept together, and both prices sit beside them.
     */
    private BigDecimal quantity;
    private String unit;
    private BigDecimal standardPrice;
    private BigDecimal orderPrice;
    private BigDecimal taxRate;
    /**
     * GSV 含税金额
     */
    private BigDecimal gsvWithTax;
    /**
     * The tax part of the GSV amount is stored on its own, next to the with-tax and without-tax
     * values.
     */
    private BigDecimal gsvTax;
    /**
     * GSV 不含税金额
     */
    private BigDecimal gsvWithoutTax;

    /**
     * NIV含税
     */
    private BigDecimal nivWithTax;
    /**
     * The tax part of the NIV amount is stored on its own, like gsvTax.
     */
    private BigDecimal nivTax;

    /**
     * NIV不含税
     */
    private BigDecimal nivWithoutTax;

    /**
     * 贸易折扣(含税)
     */
    private String tradeDiscountWithTax;
    /**
     * 贸易折扣(不含税)
     */
    private String tradeDiscountWithoutTax;
    /**
     * 交货折让(含税)
     */
    private String deliveryAllowanceDiscountWithTax;
    /**
     * 交货折让(不含税)
     */
    private String deliveryAllowanceDiscountWithoutTax;
    /**
     * 促销折扣(含税)
     */
    private String promotionValueDiscountWithTax;
    /**
     * 促销折扣(不含税)
     */
    private String promotionValueDiscountWithtoutTax;
    /**
     * 特殊折扣(含税)
     */
    private String specialDiscountWithTax;
    /**
     * 特殊折扣(不含税)
     */
    private String specialDiscountWithoutTax;
    /**
     * 订单折扣(含税)
     */
    private String orderValueDiscountWithTax;
    /**
     * 订单折扣(不含税)
     */
    private String orderValueDiscountWithoutTax;
    /**
     * 是否销售退回
     */
    private String notSalesReturn;
    /**
     * 是否赠品
     */
    private String isGiveaway;
    /**
     * 其他字段1
     */
    private String otherField1;
    /**
     * 其他字段2
     */
    private String otherField2;
    /**
     * 其他字段3
     */
    private String otherField3;
    /**
     * 其他字段4
     */
    private String otherField4;
    /**
     * 其他字段5
     */
    private String otherField5;
    /**
     * 其他字段6
     */
    private String otherField6;


    /**
     * Returns a stored amount as-is, so the result is null when the chosen field is null. For
     * example, with basis SELLIN and salesWithTax equal to YES's code it returns gsvWithTax; with
     * any other flag it returns gsvWithoutTax.
     */
    public BigDecimal getGsSales(String directCalcSalesBasis, String salesWithTax) {
        // StringUtils.equals accepts null, so a null basis falls through to the zero result
        // instead of throwing.
        if (StringUtils.equals(directCalcSalesBasis, ContractCalculateBaseEnum.SELLIN.getCode())) {
            return StringUtils.equals(salesWithTax, YesOrNo.YES.getCode()) ? getGsvWithTax() : getGsvWithoutTax();
        } else if (StringUtils.equals(directCalcSalesBasis, ContractCalculateBaseEnum.SELLIN_TRADE_DISCOUNT.getCode())) {
            return StringUtils.equals(salesWithTax, YesOrNo.YES.getCode()) ? getNivWithTax() : getNivWithoutTax();
        }
        // Any basis other than the two sell-in codes yields zero, so callers can sum this without
        // a null check.
        return BigDecimal.ZERO;
    }

}
