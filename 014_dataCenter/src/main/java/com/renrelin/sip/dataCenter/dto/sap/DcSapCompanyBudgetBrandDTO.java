/*
 * Request body that maintains a legal company's budget brand links as a whole group: one required
 * company code and the list of brand codes that belong to it.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
@Schema(title = "法人公司与预算品牌关联整组维护DTO")
public class DcSapCompanyBudgetBrandDTO implements Serializable {

    @NotBlank(message = "法人公司编码不能为空")
    @Schema(title = "法人公司编码")
    private String companyCode;

    @Schema(title = "预算品牌编码列表")
    private List<String> budgetBrands;
}
