/*
 * Holds one discounted product row of a project item, mapped to spreadsheet columns 0 to 9 for
 * EasyExcel reads and writes and given custom Jackson serializers for its money fields. Lombok
 * generates accessors, and its equals and hashCode also cover the fields inherited from
 * BaseOtherFieldVO. The separate compareTo(Object) method is a looser match: it checks product
 * identity, prices and push count, and allows this row's quota to be no greater than the other's.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.config.BigDecimalFourJsonSerializer;
import com.renrelin.sip.config.BigDecimalJsonSerializer;
import com.renrelin.sip.model.BaseOtherFieldVO;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ProjectItemDiscountDTO extends BaseOtherFieldVO {

    @ExcelIgnore
    @Schema(title = "id 新增为空,编辑时有值")
    private Long id;

    @ExcelProperty(value = "产品编码", index = 0)
    @Schema(title = "产品编码")
    private String materialCode;

    @Schema(title = "产品名称")
    @ExcelProperty(value = "*产品名称", index = 1)
    private String materialName;

    @ExcelIgnore
    @Schema(title = "单位")
    private String baseUnit;

    @ExcelProperty(value = "单位售价（箱）", index = 2)
    @Schema(title = "单位价格（箱）")
    @JsonSerialize(using = BigDecimalFourJsonSerializer.class)
    private BigDecimal baseUnitPrice;

    @ExcelProperty(value = "*促销供价（箱）", index = 3)
    @Schema(title = "促销供价（箱）")
    @JsonSerialize(using = BigDecimalFourJsonSerializer.class)
    private BigDecimal promotionalPrice;

    /**
     * Stored as given; nothing in this class works it out from baseUnitPrice and promotionalPrice.
     */
    @ExcelProperty(value = "单位折扣（箱）", index = 4)
    @Schema(title = "单位折扣（箱） = 单位价格-促销供价")
    @JsonSerialize(using = BigDecimalFourJsonSerializer.class)
    private BigDecimal discountedPrice;

    @ExcelProperty(value = "折扣率%", index = 5)
    @Schema(title = "折扣率%")
    @JsonSerialize(using = BigDecimalJsonSerializer.class)
    private BigDecimal discountedRate;

    @ExcelProperty(value = "*按N箱价格推送", index = 6)
    @Schema(title = "按N箱价格推送")
    private Integer unitPushNum;

    @ExcelProperty(value = "*配额（箱）", index = 7)
    @Schema(title = "配额（箱）")
    private Integer planQuota;

    /**
     * This column holds the estimated amount without tax.
     */
    @ExcelProperty(value = "预计未税费用", index = 8)
    @Schema(title = "预计未税费用")
    @JsonSerialize(using = BigDecimalFourJsonSerializer.class)
    private BigDecimal planTsWithoutTax;

    @ExcelProperty(value = "促销总金额（含税）", index = 9)
    @Schema(title = "预计含税费用")
    @JsonSerialize(using = BigDecimalFourJsonSerializer.class)
    private BigDecimal planTsWithTax;

    @ExcelIgnore
    @Schema(title = "税率")
    private BigDecimal taxRate;

    @Schema(title = "行号")
    private Integer detailIndex;

    @Schema(title = "条款编号")
    private String itemCode;

    // Same product and prices, with this quota not above the other's
    public boolean compareTo(Object o) {
        // The same instance matches without any field checks.
        if (this == o) return true;
        if (o == null) return false;
        // Any non-null argument of another type makes this cast throw ClassCastException.
        ProjectItemDiscountDTO that = (ProjectItemDiscountDTO) o;
        // The text fields and unitPushNum must be equal, with two nulls counting as equal. id,
        // detailIndex, itemCode, both planTs amounts and the inherited fields are ignored. For
        // quota, 5 against null gives 5 <= 0, so false, and null against 3 gives 0 <= 3, so true.
        return Objects.equals(materialCode, that.materialCode)
                && Objects.equals(materialName, that.materialName)
                && Objects.equals(baseUnit, that.baseUnit) &&
                compareTo(baseUnitPrice, that.baseUnitPrice) &&
                compareTo(promotionalPrice, that.promotionalPrice) &&
                compareTo(discountedPrice, that.discountedPrice) &&
                compareTo(discountedRate, that.discountedRate) &&
                compareTo(taxRate, that.taxRate) &&
                Objects.equals(unitPushNum, that.unitPushNum) &&
                Optional.ofNullable(planQuota).orElse(0) <= Optional.ofNullable(that.planQuota).orElse(0);
    }

    // Null counts as zero
    private boolean compareTo(BigDecimal A, BigDecimal B) {
        // BigDecimal.compareTo ignores scale, so 1.50 matches 1.5, and null matches 0.00.
        return Optional.ofNullable(A).orElse(BigDecimal.ZERO)
                .compareTo(Optional.ofNullable(B).orElse(BigDecimal.ZERO)) == 0;
    }
}
