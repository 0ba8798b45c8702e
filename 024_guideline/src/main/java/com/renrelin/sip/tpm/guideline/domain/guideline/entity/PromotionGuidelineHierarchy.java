/*
 * Turns a list of code/name pairs into hierarchy rows linked to one guideline and stores them on a
 * PromotionGuidelineFullData. Each row is persisted to the promotion_guideline_hierarchy table.
 */
package com.renrelin.sip.tpm.guideline.domain.guideline.entity;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.tpm.activity.dto.CodeNameDTO;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 管理指南发布对象
 *
 */
@EqualsAndHashCode(callSuper = true)
@Data
@TableName(value = "promotion_guideline_hierarchy", autoResultMap = true)
public class PromotionGuidelineHierarchy extends BaseEntity {

    private Long guidelineId;

    private String hierarchyCode;

    private String hierarchyName;

    /**
     * Replaces the hierarchy list on fullData rather than appending to it; for example, two DTOs
     * produce exactly two rows.
     */
    public static void toEntityList(List<CodeNameDTO> dtoList, PromotionGuidelineFullData fullData) {
        List<PromotionGuidelineHierarchy> collect = CollUtil.isNotEmpty(dtoList) ? dtoList.stream().map(item -> {
            PromotionGuidelineHierarchy pod = new PromotionGuidelineHierarchy();
            pod.setHierarchyCode(item.getCode());
            pod.setHierarchyName(item.getName());
            // The guideline id is copied as it stands, so a null id gives rows with a null
            // guidelineId.
            pod.setGuidelineId(fullData.getPromotionGuideline().getId());
            return pod;
        }).collect(Collectors.toList()) : List.of();
        fullData.setPromotionGuidelineHierarchyList(collect);
    }
}
