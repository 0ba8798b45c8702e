/*
 * Maps one row of the promotion_guideline_detail_display table and converts display DTOs into
 * these rows, linking each to the guideline held by a PromotionGuidelineFullData and storing the
 * resulting list back on that same object.
 */
package com.renrelin.sip.tpm.guideline.domain.guideline.entity;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.tpm.guideline.dto.PromotionGuidelineDetailDisplayDTO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 推广简章明细
 */
@Data
@TableName("promotion_guideline_detail_display")
@EqualsAndHashCode(callSuper = true)
public class PromotionGuidelineDetailDisplay extends BaseEntity {

    /**
     * 推广简章id
     */
    private Long guidelineId;

    /**
     * 行号
     */
    private String rowNum;

    //展示类型
    private String displayType;

    /**
     * 区域等级
     */
    private String areaLevel;

    /**
     * 城市等级
     */
    private String cityLevel;

    /**
     * 零售商属性
     */
    private String retailAttribute;

    /**
     * 单价
     */
    private BigDecimal unitPrice;

    /**
     * DTO转换为Entity列表
     *
     * @param displayDetailList   dto列表
     * @param promotionGuidelineFullData 接收转换结果的完整数据
     */
    public static void toEntityList(List<PromotionGuidelineDetailDisplayDTO> displayDetailList, PromotionGuidelineFullData promotionGuidelineFullData) {
        // The list is presized to the DTO count; an empty input list yields an empty list.
        List<PromotionGuidelineDetailDisplay> promotionGuidelineDetailDisplayList = new ArrayList<>(displayDetailList.size());
        for (PromotionGuidelineDetailDisplayDTO promotionGuidelineDetailDisplayDTO : displayDetailList) {
            PromotionGuidelineDetailDisplay promotionGuidelineDetailDisplay = new PromotionGuidelineDetailDisplay();
            // Requires the full data's guideline to be set, since its id becomes each row's
            // guidelineId.
            promotionGuidelineDetailDisplay.setGuidelineId(promotionGuidelineFullData.getPromotionGuideline().getId());
            //无主键id时生成
            if (promotionGuidelineDetailDisplayDTO.getId() == null) {
                // The id is written onto the caller's DTO, so the DTO and its entity end up
                // sharing the same id.
                promotionGuidelineDetailDisplayDTO.setId(IdWorker.getId());
            }
            // Copies matching properties from the DTO, including the id generated above.
            BeanUtil.copyProperties(promotionGuidelineDetailDisplayDTO, promotionGuidelineDetailDisplay);
            promotionGuidelineDetailDisplayList.add(promotionGuidelineDetailDisplay);
        }
        // Replaces any display list already held by the full data.
        promotionGuidelineFullData.setDisplayDetailList(promotionGuidelineDetailDisplayList);
    }
}
