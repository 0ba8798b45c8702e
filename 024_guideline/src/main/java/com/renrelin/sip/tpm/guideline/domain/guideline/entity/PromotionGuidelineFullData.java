/*
 * Groups one promotion guideline with all of its child rows (details, hierarchies, channels,
 * materials, expense types, mechanisms and displays) so they can be passed around together.
 * Lombok's @Data supplies the getters and setters.
 */
package com.renrelin.sip.tpm.guideline.domain.guideline.entity;

import java.util.List;

import lombok.Data;

@Data
public class PromotionGuidelineFullData {
    /**
     * PromotionGuidelineHierarchy.toEntityList reads this guideline's id, so the field must be set
     * before that call whenever the input list is non-empty.
     */
    private PromotionGuideline promotionGuideline;
    private List<PromotionGuidelineDetail> promotionGuidelineDetailList;
    private List<PromotionGuidelineHierarchy> promotionGuidelineHierarchyList;
    private List<PromotionGuidelineDetailChannel> promotionGuidelineDetailChannelList;
    private List<PromotionGuidelineDetailMaterial> promotionGuidelineDetailMaterialList;
    private List<PromotionGuidelineDetailExpenseType> promotionGuidelineDetailExpenseTypeList;
    private List<PromotionGuidelineDetailMechanism> promotionGuidelineDetailMechanismList;
    private List<PromotionGuidelineDetailDisplay> displayDetailList;

}
