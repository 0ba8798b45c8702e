package com.renrelin.sip.tpm.guideline.domain.guideline.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 推广简章明细
 */
@Data
@TableName("promotion_guideline_detail_material")
@EqualsAndHashCode(callSuper = true)
public class PromotionGuidelineDetailMaterial extends BaseEntity {

    /**
     * 推广简章明细表id
     */
    private Long guidelineDetailId;

    /**
     * 物料类型
     */
    private String materialType;

    /**
     * 系列code
     */
    private String seriesCode;

    /**
     * 系列名称
     */
    private String seriesName;

    /**
     * 物料code
     */
    private String materialCode;

    /**
     * 物料名称
     */
    private String materialName;

}
