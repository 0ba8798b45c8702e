/*
 * Bundles a plan's main info, budget and term items into one object. It also carries the store
 * execution templates and the direct-supply price change, buy-gift, outside purchase and sample
 * detail lists. Each list is an independent field, and nothing here ties the lists to each other.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
public class ProjectFullVO {
    @Schema(title = "方案主信息")
    private ProjectInfoVO projectInfo;
    @Schema(title = "方案预算")
    private List<ProjectSpecialFundVO> projectSpecialFundList;
    @Schema(title = "门店终端执行列表")
    private List<ProjectAgreementTemplateVO> projectAgreementTemplateList;
    @Schema(title = "直供变价明细")
    private List<ProjectItemDiscountVO> discountList;
    @Schema(title = "买赠明细")
    private List<ProjectItemBaseBogoVO> baseBogoList;
    @Schema(title = "外采明细")
    private List<ProjectItemPrpoVO> prpoList;
    @Schema(title = "样品明细")
    private List<ProjectItemSamplingVO> samplingList;
    @Schema(title = "条款明细")
    private List<ProjectItemVO> itemDto;
}
