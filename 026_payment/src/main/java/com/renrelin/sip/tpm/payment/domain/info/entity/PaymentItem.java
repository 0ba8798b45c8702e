/*
 * Maps one row of the payment_item table through MyBatis-Plus and carries a payment line's
 * references to its payment, activity, closure and contract, its customer, vendor and cost-centre
 * codes, its amounts and its Y/N flags. Lombok supplies the accessors. The two key methods build
 * composite strings from several code fields, so lines sharing the same combination of codes
 * produce equal keys. Monetary fields are BigDecimal to keep exact decimal values; the Y/N flags
 * are stored as strings rather than booleans.
 */
package com.renrelin.sip.tpm.payment.domain.info.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("payment_item")
@Schema(title = "付款单条款")
public class PaymentItem extends OtherFieldBaseEntity {

    /**
     * 付款单id
     */
    @Schema(title = "付款单id")
    private Long paymentInfoId;

    /**
     * 付款单条款编码
     */
    @Schema(title = "付款单条款编码")
    private String paymentItemCode;

    /**
     * 财年
     */
    @Schema(title = "财年")
    private String fiscalYear;

    /**
     * 活动编码
     */
    @Schema(title = "活动编码")
    private String activityCode;

    /**
     * 活动明细编码
     */
    @Schema(title = "活动明细编码")
    private String activityItemCode;

    /**
     * 结案编码
     */
    @Schema(title = "结案编码")
    private String closureCode;

    /**
     * 结案明细编码
     */
    @Schema(title = "结案明细编码")
    private String closureItemCode;

    /**
     * 合同号
     */
    @Schema(title = "合同号")
    private String kacCode;

    /**
     * 费用科目编码
     */
    @Schema(title = "费用科目编码")
    private String expenseTypeCode;

    /**
     * 费用科目名称
     */
    @Schema(title = "费用科目名称")
    private String expenseTypeName;

    /**
     * 售达方编码
     */
    @Schema(title = "售达方编码")
    private String soldToCode;

    /**
     * 售达方名称
     */
    @Schema(title = "售达方名称")
    private String soldToName;

    /**
     * 客户组编码
     */
    @Schema(title = "客户组编码")
    private String accountGroupCode;

    /**
     * 客户组名称
     */
    @Schema(title = "客户组名称")
    private String accountGroupName;

    /**
     * 供应商编码
     */
    @Schema(title = "供应商编码")
    private String vendorCode;

    /**
     * 供应商名称
     */
    @Schema(title = "供应商名称")
    private String vendorName;

    /**
     * 成本中心编码
     */
    @Schema(title = "成本中心编码")
    private String costCenterCode;

    /**
     * 成本中心名称
     */
    @Schema(title = "成本中心名称")
    private String costCenterName;

    /**
     * 已结案金额（含税）
     */
    @Schema(title = "已结案金额（含税）")
    private BigDecimal closureWithTaxAmount;

    /**
     * 已结案税额
     */
    @Schema(title = "已结案税额")
    private BigDecimal closureTaxAmount;

    /**
     * 已结案金额（未税）
     */
    @Schema(title = "已结案金额（未税）")
    private BigDecimal closureWithoutTaxAmount;

    /**
     * 已核销金额（含税）
     */
    @Schema(title = "已核销金额（含税）")
    private BigDecimal paidWithTaxAmount;

    /**
     * 已核销金额（未税）
     */
    @Schema(title = "已核销金额（未税）")
    private BigDecimal paidWithoutTaxAmount;

    /**
     * 本次申请金额（含税）
     */
    @Schema(title = "本次申请金额（含税）")
    private BigDecimal applyWithTaxAmount;

    /**
     * 税率
     */
    @Schema(title = "税率")
    private BigDecimal taxRate;

    /**
     * 是否最后一次核销Y/N
     */
    @Schema(title = "是否最后一次核销Y/N")
    private String isLastWriteOff;

    /**
     * 发票类型
     */
    @Schema(title = "发票类型")
    private String invoiceType;

    /**
     * 无票金额
     */
    @Schema(title = "无票金额")
    private BigDecimal noInvoiceAmount;

    /**
     * 是否无票Y/N
     */
    @Schema(title = "是否无票Y/N")
    private String noInvoiceFlag;

    /**
     * 是否个税Y/N
     */
    @Schema(title = "是否个税Y/N")
    private String personalTaxFlag;

    /**
     * 个税税后所得
     */
    @Schema(title = "个税税后所得")
    private BigDecimal personalTaxAfterIncome;

    /**
     * 是否视同销售Y/N
     */
    @Schema(title = "是否视同销售Y/N")
    private String deemedSalesFlag;

    /**
     * 视同销售税额
     */
    @Schema(title = "视同销售税额")
    private BigDecimal deemedSalesTaxAmount;

    /**
     * 品牌
     */
    @Schema(title = "品牌")
    private String materialSeriesCode;

    /**
     * 组织code
     */
    @Schema(title = "组织code")
    private String hierarchyCode;

    /**
     * 本次申请金额（未税）
     */
    @Schema(title = "本次申请金额（未税）")
    private BigDecimal applyWithoutTaxAmount;

    /**
     * 备注
     */
    @Schema(title = "备注")
    private String remark;

    /**
     * 行号
     */
    @Schema(title = "行号")
    private Integer detailIndex;

    /**
     * Builds the activity key by joining seven codes in a fixed order with no separator, so
     * callers comparing keys must build them in this same order. Java string concatenation turns a
     * null field into the text "null". For example, activity "A1", item "01", expense "E", cost
     * centre "C", sold-to null, group "G" and vendor "V" give "A101ECnullGV".
     */
    public String getActivityKey(){
       return activityCode+activityItemCode+expenseTypeCode+costCenterCode+soldToCode+accountGroupCode+vendorCode;
    }

    /**
     * Builds the contract key the same way but starts from the contract number kacCode instead of
     * the activity and activity-item codes. The other five codes follow in the same order as in
     * the activity key, and any null field again appears as the text "null".
     */
    public String getContractKey(){
        return kacCode+expenseTypeCode+costCenterCode+soldToCode+accountGroupCode+vendorCode;
    }

}
