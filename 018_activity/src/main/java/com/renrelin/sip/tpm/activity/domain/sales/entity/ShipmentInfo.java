/*
 * Holds one shipment-volume record mapped to the shipment_info table, with customer, product and
 * date fields plus gross (GSV) and net (NIV) sales amounts, each with and without tax. A partial
 * constructor fills only the fields that getAmount and date filtering need. toRow flattens a
 * record into a fixed-order list of values. getAmount picks one of four amounts by a sales-base
 * label. Lombok generates the accessors, the no-argument constructor and equality that includes
 * BaseEntity fields.
 */
package com.renrelin.sip.tpm.activity.domain.sales.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/*
* ClassName:ShipmentInfo.java
* Description:进货量
*/
@Schema(title = "进货量")
@TableName(value = "shipment_info")
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ShipmentInfo extends BaseEntity implements Serializable {

    @Schema(title = "业务单元代码")
    private String segment;

    @Schema(title = "业务单元名称")
    private String segmentLocalName;

    @Schema(title = "业务单元英文名称")
    private String segmentEngName;

    @Schema(title = "财月")
    private Integer financialMonth;

    @Schema(title = "售达方code")
    private String soldToCode;

    @Schema(title = "售达方名称")
    private String soldToLocalName;

    @Schema(title = "客户类型")
    private String soldToType;

    /**
     * Marked as not existing in the table, so MyBatis-Plus leaves it out of inserts, updates and
     * selects, and it stays null unless code sets it.
     */
    @Schema(title = "客户类型")
    @TableField(exist = false)
    private String soldToTypeName;

    @Schema(title = "数量")
    private BigDecimal quantity;

    @Schema(title = "单位")
    private String unit;

    @Schema(title = "客户组代码")
    private String accountGroupCode;

    @Schema(title = "客户组名称")
    private String accountGroupLocalName;

    @Schema(title = "税率")
    private BigDecimal taxRate;

    @Schema(title = "不含税销售额GSV")
    private BigDecimal gsvWithoutTax;

    @Schema(title = "税额GSV")
    private BigDecimal gsvTax;

    @Schema(title = "含税销售额GSV")
    private BigDecimal gsvWithTax;

    @Schema(title = "不含税销售额NIV")
    private BigDecimal nivWithoutTax;

    @Schema(title = "税额NIV")
    private BigDecimal nivTax;

    @Schema(title = "含税销售额NIV")
    private BigDecimal nivWithTax;

    @Schema(title = "不可销售退货")
    private String notSalesReturn;

    @Schema(title = "生意发生日")
    private LocalDate billingDate;

    @Schema(title = "产品代码")
    private String materialCode;

    @Schema(title = "产品名称")
    private String materialLocalName;

    @Schema(title = "品牌code")
    private String brandCode;

    @Schema(title = "产品系列")
    private String materialSeriesCode;

    @Schema(title = "品类code")
    private String categoryCode;

    @Schema(title = "TPM月")
    private Integer tpmFinancialMonth;

    @Schema(title = "预留字段1", hidden = true)
    private String otherField1;

    @Schema(title = "预留字段2", hidden = true)
    private String otherField2;

    /**
     * Excluded from both the table mapping and JSON serialization, so it is never read from
     * shipment_info or shown in API output.
     */
    @TableField(exist = false)
    @JsonIgnore
    @Schema(hidden = true)
    private Integer deleted;

    /**
     * startDate and endDate have no TableField annotation, so MyBatis-Plus maps them as ordinary
     * columns.
     */
    private LocalDate startDate;

    private LocalDate endDate;


    /**
     * Sets only these twelve fields; all others stay null, so a toRow call on such an object
     * yields nulls for the segment, names, unit, tax rate and tax amounts.
     */
    public ShipmentInfo(String soldToCode, BigDecimal quantity, String accountGroupCode, BigDecimal gsvWithoutTax,
                        BigDecimal gsvWithTax, BigDecimal nivWithoutTax, BigDecimal nivWithTax, LocalDate billingDate,
                        String materialCode, String materialSeriesCode, LocalDate startDate, LocalDate endDate) {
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
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Returns 21 values whose positions are what consumers rely on; the with-tax amount comes
     * before the tax and without-tax amounts, the reverse of the field order. TPM month, brand,
     * series, category, startDate and endDate are not included, and a null po throws
     * NullPointerException.
     */
    public static List<Object> toRow(ShipmentInfo po) {
        List<Object> row = new ArrayList<>();
        row.add(po.getSegment());
        row.add(po.getSegmentLocalName());
        row.add(po.getFinancialMonth());
        row.add(po.getSoldToCode());
        row.add(po.getSoldToLocalName());
        row.add(po.getSoldToType());
        row.add(po.getQuantity());
        row.add(po.getUnit());
        row.add(po.getAccountGroupCode());
        row.add(po.getAccountGroupLocalName());
        row.add(po.getTaxRate());
        row.add(po.getGsvWithTax());
        row.add(po.getGsvTax());
        row.add(po.getGsvWithoutTax());
        row.add(po.getNivWithTax());
        row.add(po.getNivTax());
        row.add(po.getNivWithoutTax());
        row.add(po.getNotSalesReturn());
        row.add(po.getBillingDate());
        row.add(po.getMaterialCode());
        row.add(po.getMaterialLocalName());
        return row;
    }

    /**
     * Matches the label exactly against four fixed Chinese strings, for example "进货净销售额" returns
     * nivWithoutTax. A null or unknown label returns BigDecimal.ZERO, but a matched field can
     * still be null.
     */
    public BigDecimal getAmount(String salesBase) {
        if ("进货毛销售额".equals(salesBase)) {
            return this.gsvWithoutTax;
        }
        if ("进货净销售额".equals(salesBase)) {
            return this.nivWithoutTax;
        }
        if ("进货毛销售额含税".equals(salesBase)) {
            return this.gsvWithTax;
        }
        if ("进货净销售额含税".equals(salesBase)) {
            return this.nivWithTax;
        }
        return BigDecimal.ZERO;
    }
}
