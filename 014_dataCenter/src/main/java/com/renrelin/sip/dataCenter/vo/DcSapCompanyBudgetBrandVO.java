/*
 * Serializable value grouping one legal company with its budget brands; Lombok @Data generates
 * accessors and equality.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 法人公司与预算品牌关联整组VO
 *
 */
@Data
@Schema(title = "法人公司与预算品牌关联整组VO")
public class DcSapCompanyBudgetBrandVO implements Serializable {
    @Schema(title = "法人公司编码")
    private String companyCode;

    @Schema(title = "预算品牌编码列表")
    private List<String> budgetBrands;

    /**
     * This list is separate from the code list, and nothing here keeps their lengths or order
     * aligned.
     */
    @Schema(title = "预算品牌名称列表")
    private List<String> budgetBrandNames;
}
