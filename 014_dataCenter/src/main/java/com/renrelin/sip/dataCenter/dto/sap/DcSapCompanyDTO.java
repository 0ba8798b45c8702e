/*
 * Carries one SAP company record with its bank, tax and integration fields; because it extends the
 * base query type, it also carries the inherited query fields.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "SAP公司DTO")
public class DcSapCompanyDTO extends BaseQueryDTO implements Serializable {

    @Schema(title = "主键")
    private Long id;

    @Schema(title = "公司编码")
    private String companyCode;

    @Schema(title = "公司名称")
    private String companyName;

    @Schema(title = "csp组织ID")
    private String cspOrgId;

    @Schema(title = "钉钉编码")
    private String dingdingCode;

    /**
     * Unlike the single budgetBrand filter in the query DTO, a company here holds a list of brand
     * codes.
     */
    @Schema(title = "预算品牌")
    private List<String> budgetBrands;

    @Schema(title = "银行账号")
    private String bankAccount;

    @Schema(title = "银行名称")
    private String bankName;

    @Schema(title = "开户行名称")
    private String bankBranch;

    @Schema(title = "企业税号")
    private String enterpriseTaxNumber;

    /**
     * The client id, the secret and the encryption key are kept as plain string fields alongside
     * the company data.
     */
    @Schema(title = "client_id")
    private String clientId;

    @Schema(title = "client_secre")
    private String clientSecre;

    @Schema(title = "encry_key")
    private String encryKey;

    @Schema(title = "状态")
    private String status;
}
