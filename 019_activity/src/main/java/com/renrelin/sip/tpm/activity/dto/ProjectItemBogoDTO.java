/*
 * Describes one buy-and-get-free rule row as a data object; Lombok generates accessors plus an
 * equals and hashCode that also include the superclass fields. getKeyIndex builds a composite row
 * key from the parent and detail row numbers. The two compareTo methods form a looser check of
 * whether two rules carry the same terms. That check ignores identifiers, row numbers and planned
 * costs, treats missing decimals as zero, and lets the quota differ in one direction.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.renrelin.sip.config.BigDecimalFourJsonSerializer;
import com.renrelin.sip.model.BaseOtherFieldVO;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;

/** 买赠 活动规则定义
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ProjectItemBogoDTO extends BaseOtherFieldVO {
    @Schema(title = "id 新增为空,编辑时有值")
    private Long id;
    @Schema(title = "范围限定id")
    private Long projectRangeId;
    @Schema(title = "按额/按量")
    private String bogoType;
    @Schema(title = "是否累计")
    private Boolean isAdd;
    @Schema(title = "是否销售增加促销")
    private Boolean isAddPromotion;
    @Schema(title = "增量比列")
    private BigDecimal addRadio;
    @Schema(title = "买品信息")
    private List<String> buyMaterial;
    @Schema(title = "买品数量/金额")
    private BigDecimal buyAmount;
    @Schema(title = "买品最小起订量（箱）")
    private String minBuyQuantity;
    @Schema(title = "赠品信息")
    private List<String> giveMaterial;
    @Schema(title = "赠品数量")
    private Integer giveQuantity;
    @Schema(title = "固定赠送or坎级规则赠送")
    private Boolean thresholdLevel;
    @Schema(title = "坎级规则内容")
    private List<ProjectItemBogoThresholdLevel> thresholdLevelSettings;
    @Schema(title = "赠品单位售价")
    private BigDecimal giveUnitPrice;
    @Schema(title = "赠品配额（箱）")
    private Integer planQuota;
    @Schema(title = "预计含税费用")
    @JsonSerialize(using = BigDecimalFourJsonSerializer.class)
    private BigDecimal planTsWithTax;
    @Schema(title = "税率")
    private BigDecimal taxRate;
    @Schema(title = "预计未税费用")
    @JsonSerialize(using = BigDecimalFourJsonSerializer.class)
    private BigDecimal planTsWithoutTax;
    @Schema(title = "行号")
    private Integer detailIndex;
    @Schema(title = "条款编号")
    private String itemCode;
    @Schema(title = "父级行号")
    private Integer infoIndex;

    /**
     * Joins parent and detail row numbers with an underscore, e.g. infoIndex 3 and detailIndex 7
     * give "3_7"; a null index is formatted as the text "null", e.g. "null_7".
     */
    public String getKeyIndex(){
        return String.format("%s_%s",infoIndex,detailIndex);
    }
    
    /**
     * obj must be a ProjectItemBogoDTO or the cast throws ClassCastException; id, projectRangeId,
     * planTsWithTax, planTsWithoutTax, detailIndex, itemCode and infoIndex are not compared.
     */
    public boolean compareTo(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        ProjectItemBogoDTO bogoDTO = (ProjectItemBogoDTO) obj;
        return Objects.equals(this.bogoType, bogoDTO.bogoType) && Objects.equals(this.buyMaterial, bogoDTO.buyMaterial)
                && compareTo(this.buyAmount, bogoDTO.buyAmount) && Objects.equals(this.minBuyQuantity, bogoDTO.minBuyQuantity)
                && Objects.equals(this.giveMaterial, bogoDTO.giveMaterial) && Objects.equals(this.giveQuantity, bogoDTO.giveQuantity)
                && Objects.equals(this.thresholdLevel, bogoDTO.thresholdLevel) && Objects.equals(this.thresholdLevelSettings, bogoDTO.thresholdLevelSettings)
                && compareTo(this.giveUnitPrice, bogoDTO.giveUnitPrice)
                && Optional.ofNullable(this.planQuota).orElse(0) <= Optional.ofNullable(bogoDTO.planQuota).orElse(0)
                && compareTo(this.taxRate, bogoDTO.taxRate)
                && Objects.equals(this.isAdd, bogoDTO.isAdd) && Objects.equals(this.isAddPromotion, bogoDTO.isAddPromotion)
                && compareTo(this.addRadio, bogoDTO.addRadio);
    }

    /**
     * Nulls become zero and compareTo ignores scale, so 2.50 matches 2.5 and null matches 0.
     */
    private boolean compareTo(BigDecimal first, BigDecimal second) {
        return Optional.ofNullable(first).orElse(BigDecimal.ZERO)
                .compareTo(Optional.ofNullable(second).orElse(BigDecimal.ZERO)) == 0;
    }
}
