/*
 * Filter for a paged query of company to budget brand links, adding optional company code and
 * brand code conditions to the inherited base query fields.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "法人公司与预算品牌关联分页查询DTO")
public class DcSapCompanyBudgetBrandQueryDTO extends BaseQueryDTO implements Serializable {

    @Schema(title = "法人公司编码")
    private String companyCode;

    @Schema(title = "预算品牌编码")
    private String budgetBrand;
}
