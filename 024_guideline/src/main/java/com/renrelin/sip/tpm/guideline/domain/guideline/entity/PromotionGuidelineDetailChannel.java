package com.renrelin.sip.tpm.guideline.domain.guideline.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 推广简章明细
 */
@Data
@TableName("promotion_guideline_detail_channel")
@EqualsAndHashCode(callSuper = true)
public class PromotionGuidelineDetailChannel extends BaseEntity {

    /**
     * 推广简章明细表id
     */
    private Long guidelineDetailId;

    /**
     * 渠道code
     */
    private String channelCode;

    /**
     * 渠道名称
     */
    private String channelName;

}
