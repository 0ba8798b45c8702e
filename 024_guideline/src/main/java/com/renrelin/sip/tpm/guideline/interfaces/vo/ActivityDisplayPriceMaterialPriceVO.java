/*
 * Bundles one material rule ID with its unit-price options as CommonVO entries. It is the single
 * object returned by the material price list endpoint.
 */
package com.renrelin.sip.tpm.guideline.interfaces.vo;

import com.renrelin.sip.dataCenter.vo.CommonVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * @description: 活动陈列制作材质单价下拉VO
 */
@Data
@Schema(title = "活动陈列制作材质单价下拉VO")
public class ActivityDisplayPriceMaterialPriceVO {
	@Schema(title = "制作材质规则ID")
	private Long ruleId;
	@Schema(title = "制作材质单价列表")
	private List<CommonVO> materialPriceList;
}
