/*
 * Holds optional filter values for a paged SAP company query. Lombok generates the accessors and
 * an equality check that also compares the parent's fields.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Schema(title = "SAP公司分页查询DTO")
@Data
@EqualsAndHashCode(callSuper = true)
public class DcSapCompanyQueryDTO extends BaseQueryDTO implements Serializable{

    @Schema(title = "公司编码")
    private String companyCode;

    @Schema(title = "公司名称")
    private String companyName;

    @Schema(title = "csp组织ID")
    private String cspOrgId;

    @Schema(title = "钉钉编码")
    private String dingdingCode;

    @Schema(title = "状态")
    private String status;

    /**
     * A single budget brand code sits beside a list of such codes, so a filter can name one brand
     * or several.
     */
    @Schema(title = "预算品牌编码")
    private String budgetBrand;

    @Schema(title = "预算品牌编码列表")
    private List<String> budgetBrands;

}
