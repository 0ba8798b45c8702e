/*
 * Row of the exec_result_sell_out table holding distributor sell-out results by month,
 * distributor, headquarters, store and product, with quantity and amount. The short constructor
 * fills only the keys, amounts and date range, and toRow flattens a record into one export line
 * whose column order is fixed by the export header.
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
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Sell-out 执行结果（经销商出货）
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@TableName("exec_result_sell_out")
public class ExecResultSellOut extends BaseEntity {

    @Schema(title = "财月")
    private Integer financialMonth;

    /**
     * A second month field next to financialMonth; toRow exports only financialMonth.
     */
    @Schema(title = "TPM财月")
    private Integer tpmFinancialMonth;

    @Schema(title = "经销商编码")
    private String dtCode;

    @Schema(title = "经销商名称")
    private String dtLocalName;

    @Schema(title = "全国总部编码")
    private String nationwideHqCode;

    @Schema(title = "全国总部名称")
    private String nationwideHqName;

    @Schema(title = "城市总部编码")
    private String cityHqCode;

    @Schema(title = "城市总部名称")
    private String cityHqName;

    @Schema(title = "门店编码")
    private String storeCode;

    @Schema(title = "门店名称")
    private String storeLocalName;

    @Schema(title = "产品编码")
    private String materialCode;

    @Schema(title = "产品名称")
    private String materialLocalName;

    /**
     * Set by the constructor but not written by toRow.
     */
    @Schema(title = "产品系列编码")
    private String materialSeriesCode;

    @Schema(title = "出货数量")
    private BigDecimal quantity;

    @Schema(title = "单位")
    private String unit;

    @Schema(title = "出货金额")
    private BigDecimal amount;

    /**
     * startDate and endDate have no schema title and are not exported; the shown code sets them
     * only through the constructor.
     */
    private LocalDate startDate;

    private LocalDate endDate;

    /**
     * Not a table column (exist = false), so it is filled after loading and never saved.
     */
    @Schema(title = "业务单元名称")
    @TableField(exist = false)
    private String businessZoneName;

    /**
     * Only these eight fields are set; months, names, headquarters and unit stay null until set
     * elsewhere.
     */
    public ExecResultSellOut(String dtCode, String storeCode, String materialCode, String materialSeriesCode,
                             BigDecimal quantity, BigDecimal amount, LocalDate startDate, LocalDate endDate) {
        this.dtCode = dtCode;
        this.storeCode = storeCode;
        this.materialCode = materialCode;
        this.materialSeriesCode = materialSeriesCode;
        this.quantity = quantity;
        this.amount = amount;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * 导出行，列顺序与 sellOutExport 的表头一致
     */
    public static List<Object> toRow(ExecResultSellOut po) {
        // Builds fourteen cells; adding, removing or reordering a get here shifts every following
        // column against the header. Null fields go in as null cells rather than being skipped, so
        // the column count stays fixed.
        List<Object> row = new ArrayList<>();
        row.add(po.getFinancialMonth());
        row.add(po.getDtCode());
        row.add(po.getDtLocalName());
        row.add(po.getNationwideHqCode());
        row.add(po.getNationwideHqName());
        row.add(po.getCityHqCode());
        row.add(po.getCityHqName());
        row.add(po.getStoreCode());
        row.add(po.getStoreLocalName());
        row.add(po.getMaterialCode());
        row.add(po.getMaterialLocalName());
        row.add(po.getQuantity());
        row.add(po.getUnit());
        row.add(po.getAmount());
        return row;
    }
}
