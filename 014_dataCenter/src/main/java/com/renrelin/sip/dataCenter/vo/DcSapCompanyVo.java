/*
 * Carries one company record as plain fields: codes and names, external identifiers, budget
 * brands, bank and tax details, client id and keys, business zone names and a status. Lombok
 * generates the accessors.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.model.BaseVO;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code also cover the fields inherited from BaseVO. Two instances with the same
 * company fields but different base fields are unequal. Nothing here keeps budgetBrands and
 * budgetBrandNames the same length or in step.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DcSapCompanyVo extends BaseVO {
    /**
     * 公司编码
     */
    private String companyCode;

    /**
     * 公司名称
     */
    private String companyName;

    /**
     * Casp标识
     */
    private String cspOrgId;

    /**
     * 钉钉标识
     */
    private String dingdingCode;

    /**
     * 预算品牌编码
     */
    private List<String> budgetBrands;

    /**
     * 预算品牌名称
     */
    private List<String> budgetBrandNames;

    /**
     * 银行账号
     */
    private String bankAccount;

    /**
     * 银行名称
     */
    private String bankName;

    /**
     * 银行支行
     */
    private String bankBranch;

    /**
     * 企业税号
     */
    private String enterpriseTaxNumber;

    /**
     * 客户端id
     */
    private String clientId;

    /**
     * 客户端密钥
     */
    private String clientSecre;

    /**
     * 加密秘钥
     */
    private String encryKey;

    /**
     * 业务域名集合
     */
    private List<String> businessZoneNames;

    /**
     * 状态
     */
    private String status;
}
