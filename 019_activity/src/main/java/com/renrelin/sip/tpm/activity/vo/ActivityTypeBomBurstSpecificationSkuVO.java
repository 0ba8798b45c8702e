/*
 * Carries two lists of CommonVO entries back to the caller; Lombok @Data generates the getters,
 * setters, equals, hashCode and toString.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.dataCenter.vo.CommonVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 活动类型 商品规格和skuList 返回结果
 */
@Schema(title = "活动类型爆量规格和 SKU 返回结果")
@Data
public class ActivityTypeBomBurstSpecificationSkuVO {

    @Schema(title = "规格列表")
    private List<CommonVO> specificationList;

    /**
     * Neither list has an initializer, so either is null until set.
     */
    @Schema(title = "SKU列表")
    private List<CommonVO> skuList;
}
