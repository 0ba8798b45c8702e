/*
 * Holds one sell-in execution result, mapped by MyBatis-Plus to the exec_result_sell_in table,
 * with Lombok generating the accessors and a no-argument constructor. The class does no
 * arithmetic, so every with-tax, tax and without-tax amount is kept exactly as the caller sets it.
 * The static toRow reads fields through the generated getters, so the order of its add calls, not
 * the order the fields are declared in, decides which value takes which position.
 */
package com.renrelin.sip.tpm.activity.domain.sales.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Sell-in 执行结果
 */
@Data
@NoArgsConstructor
@TableName("exec_result_sell_in")
public class ExecResultSellIn extends BaseEntity {

    /**
     * Returns 33 values in a fixed order. The segment English name, TPM month, order item, series
     * code, standard price, giveaway flag, reserved fields and businessZoneName are never
     * included. A field that is not set is added as a null entry, so the size stays 33. A null po
     * throws NullPointerException at the first getter. Inserting or moving an add shifts every
     * later position.
     */
    public static List<Object> toRow(ExecResultSellIn po){
        List<Object> row = new ArrayList<>();
        row.add(po.getSegment());
        row.add(po.getSegmentLocalName());
        row.add(po.getFinancialMonth());
        row.add(po.getSalesOrderNumber());
        row.add(po.getSoldToCode());
        row.add(po.getSoldToLocalName());
        row.add(po.getSoldToType());
        row.add(po.getQuantity());
        row.add(po.getUnit());
        row.add(po.getAccountGroupCode());
        row.add(po.getAccountGroupLocalName());
        row.add(po.getTaxRate());
        row.add(po.getOrderPrice());
        // The GSV and NIV blocks each go out as with-tax, then tax, then without-tax. The discount
        // pairs below have no tax entry, only with-tax and then without-tax.
        row.add(po.getGsvWithTax());
        row.add(po.getGsvTax());
        row.add(po.getGsvWithoutTax());
        row.add(po.getNivWithTax());
        row.add(po.getNivTax());
        row.add(po.getNivWithoutTax());
        row.add(po.getTradeDiscountWithTax());
        row.add(po.getTradeDiscountWithoutTax());
        row.add(po.getDeliveryAllowanceDiscountWithTax());
        row.add(po.getDeliveryAllowanceDiscountWithoutTax());
        row.add(po.getPromotionValueDiscountWithTax());
        row.add(po.getPromotionValueDiscountWithoutTax());
        row.add(po.getSpecialDiscountWithTax());
        row.add(po.getSpecialDiscountWithoutTax());
        row.add(po.getOrderValueDiscountWithTax());
        row.add(po.getOrderValueDiscountWithoutTax());
        row.add(po.getNotSalesReturn());
        row.add(po.getBillingDate());
        row.add(po.getMaterialCode());
        row.add(po.getMaterialLocalName());
        return row;
    }

    public ExecResultSellIn(String soldToCode, BigDecimal quantity, String accountGroupCode, BigDecimal gsvWithoutTax,
                            BigDecimal gsvWithTax, BigDecimal nivWithoutTax, BigDecimal nivWithTax, LocalDate billingDate,
                            String materialCode, String materialSeriesCode) {
        this.soldToCode = soldToCode;
        this.quantity = quantity;
        this.accountGroupCode = accountGroupCode;
        this.gsvWithoutTax = gsvWithoutTax;
        this.gsvWithTax = gsvWithTax;
        this.nivWithoutTax = nivWithoutTax;
        this.nivWithTax = nivWithTax;
        this.billingDate = billingDate;
        this.materialCode = materialCode;
        this.materialSeriesCode = materialSeriesCode;
    }

    @Schema(title = "业务单元代码")
    private String segment;

    @Schema(title = "业务单元名称")
    private String segmentLocalName;

    @Schema(title = "业务单元英文名称")
    private String segmentEngName;

    @Schema(title = "财月")
    private Integer financialMonth;

    @Schema(title = "TPM月(弃用)")
    private Integer tpmFinancialMonth;

    @Schema(title = "订单号")
    private String salesOrderNumber;

    @Schema(title = "订单行号")
    private String salesOrderItem;

    @Schema(title = "生意发生日")
    private LocalDate billingDate;

    @Schema(title = "售达方code")
    private String soldToCode;

    @Schema(title = "售达方名称")
    private String soldToLocalName;

    @Schema(title = "客户类型")
    private String soldToType;

    @Schema(title = "客户组代码")
    private String accountGroupCode;

    @Schema(title = "客户组名称")
    private String accountGroupLocalName;

    @Schema(title = "产品代码")
    private String materialCode;

    @Schema(title = "产品名称")
    private String materialLocalName;

    @Schema(title = "产品系列")
    private String materialSeriesCode;

    @Schema(title = "数量")
    private BigDecimal quantity;

    @Schema(title = "单位")
    private String unit;

    @Schema(title = "标准价格（实码价）")
    private BigDecimal standardPrice;

    @Schema(title = "订单价格")
    private BigDecimal orderPrice;

    @Schema(title = "税率")
    private BigDecimal taxRate;

    /**
     * The formula in the title is not applied here. A standard price of 10 and a quantity of 3
     * would give 30, but the field holds only what the caller sets.
     */
    @Schema(title = "含税销售额GSV（Gross Sales Value）GS = 实码价 *  数量")
    private BigDecimal gsvWithTax;

    @Schema(title = "税额GSV")
    private BigDecimal gsvTax;

    @Schema(title = "不含税销售额GSV")
    private BigDecimal gsvWithoutTax;

    @Schema(title = "含税销售额NIV")
    private BigDecimal nivWithTax;

    @Schema(title = "税额NIV")
    private BigDecimal nivTax;

    @Schema(title = "不含税销售额NIV")
    private BigDecimal nivWithoutTax;

    @Schema(title = "固定折扣")
    private BigDecimal tradeDiscountWithTax;

    @Schema(title = "不含税固定折扣")
    private BigDecimal tradeDiscountWithoutTax;

    @Schema(title = "deliveryAllowanceDiscountWithTax")
    private BigDecimal deliveryAllowanceDiscountWithTax;

    @Schema(title = "deliveryAllowanceDiscountWithoutTax")
    private BigDecimal deliveryAllowanceDiscountWithoutTax;

    @Schema(title = "promotionValueDiscountWithTax")
    private BigDecimal promotionValueDiscountWithTax;

    @Schema(title = "promotionValueDiscountWithoutTax")
    private BigDecimal promotionValueDiscountWithoutTax;

    @Schema(title = "specialDiscountWithTax")
    private BigDecimal specialDiscountWithTax;

    @Schema(title = "specialDiscountWithoutTax")
    private BigDecimal specialDiscountWithoutTax;

    @Schema(title = "orderValueDiscountWithTax")
    private BigDecimal orderValueDiscountWithTax;

    @Schema(title = "orderValueDiscountWithoutTax")
    private BigDecimal orderValueDiscountWithoutTax;

    /**
     * This flag and isGiveaway are plain strings, and no accepted values are enforced here. Of the
     * two, only this flag is written by toRow.
     */
    @Schema(title = "不可销售退货")
    private String notSalesReturn;

    @Schema(title = "是否赠品")
    private String isGiveaway;

    /**
     * 预留字段1
     */
    @Schema(title = "预留字段1")
    private String otherField1;

    /**
     * 预留字段2
     */
    @Schema(title = "预留字段2")
    private String otherField2;

    /**
     * 预留字段3
     */
    @Schema(title = "预留字段3")
    private String otherField3;

    /**
     * 预留字段4
     */
    @Schema(title = "预留字段4")
    private String otherField4;

    /**
     * 预留字段5
     */
    @Schema(title = "预留字段5")
    private String otherField5;

    /**
     * 预留字段6
     */
    @Schema(title = "预留字段6")
    private String otherField6;

    /**
     * Marked as having no table column, so MyBatis-Plus leaves it out of the SQL it generates. It
     * holds a value only when code sets one directly, and toRow never reads it.
     */
    @Schema(title = "业务单元名称")
    @TableField(exist = false)
    private String businessZoneName;

}
