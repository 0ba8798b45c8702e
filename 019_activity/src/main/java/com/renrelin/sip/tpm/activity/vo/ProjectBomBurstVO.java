/*
 * Links one brand's product category, material group and specifications to a budgeted box count
 * and its support fee, tied to a project through projectId. Lombok supplies accessors, equality,
 * and empty and all-field constructors.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Schema(title = "方案爆量关联VO")
@NoArgsConstructor
@AllArgsConstructor
public class ProjectBomBurstVO {
    @Schema(title = "品牌编码")
    private String budgetBrandCode;
    @Schema(title = "品牌")
    private String budgetBrandName;
    @Schema(title = "id")
    private Long id;
    @Schema(title = "产品品类")
    private String categoryName;
    @Schema(title = "产品品类名称")
    private String category;
    @Schema(title = "产品大类")
    private String materialGroup;
    @Schema(title = "产品大类名称")
    private String materialGroupName;
    /**
     * Codes are a list while the matching names are a single String, so the two are not paired by
     * index here.
     */
    @Schema(title = "规格编码")
    private List<String> specificationCodes;
    @Schema(title = "规格")
    private String specificationNames;
    /**
     * Held as a String, unlike the BigDecimal fee below, so it is not numeric arithmetic-ready.
     */
    @Schema(title = "预算盒数")
    private String budgetNumber;
    @Schema(title = "预算盒数支持费用（元）")
    private BigDecimal budgetSupportFee;
    @Schema(title = "对应sku")
    private List<String> skuCodes;
    @Schema(title = "专项id")
    private Long projectId;
}
