/*
 * Carries one brand row flattened across five levels, each level holding a code, Chinese name,
 * English name, parent code and profit center as strings; Lombok generates the getters, setters,
 * toString, equals and hashCode, and the Swagger titles label each field in the API schema.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok derives accessor names from the fields as spelled, so renaming l1Coed also changes
 * getL1Coed and any property name a bean-based serializer emits.
 */
@Schema(title = "品牌视图VO")
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class BrandViewVO implements Serializable {
    @Schema(title = "一级品牌code")
    private String l1Coed;

    @Schema(title = "一级品牌中文名称")
    private String l1NameCn;

    @Schema(title = "一级品牌英文名称")
    private String l1BrandNameEn;

    @Schema(title = "一级品牌父级code")
    private String l1ParentCoed;

    @Schema(title = "一级品牌利润中心")
    private String l1ProfitCenter;

    @Schema(title = "二级品牌code")
    private String l2Coed;

    @Schema(title = "二级品牌中文名称")
    private String l2NameCn;

    @Schema(title = "二级品牌英文名称")
    private String l2BrandNameEn;

    @Schema(title = "二级品牌父级code")
    private String l2ParentCoed;

    @Schema(title = "二级品牌利润中心")
    private String l2ProfitCenter;

    @Schema(title = "三级品牌code")
    private String l3Coed;

    @Schema(title = "三级品牌中文名称")
    private String l3NameCn;

    @Schema(title = "三级品牌英文名称")
    private String l3BrandNameEn;

    @Schema(title = "三级品牌父级code")
    private String l3ParentCoed;

    @Schema(title = "三级品牌利润中心")
    private String l3ProfitCenter;

    @Schema(title = "四级品牌code")
    private String l4Coed;

    @Schema(title = "四级品牌中文名称")
    private String l4NameCn;

    @Schema(title = "四级品牌英文名称")
    private String l4BrandNameEn;

    @Schema(title = "四级品牌父级code")
    private String l4ParentCoed;

    @Schema(title = "四级品牌利润中心")
    private String l4ProfitCenter;

    @Schema(title = "五级品牌code")
    private String l5Coed;

    @Schema(title = "五级品牌中文名称")
    private String l5NameCn;

    @Schema(title = "五级品牌英文名称")
    private String l5BrandNameEn;

    @Schema(title = "五级品牌父级code")
    private String l5ParentCoed;

    /**
     * Equality and hash code cover all twenty-five fields, so two views match only when every
     * level agrees, with a null field equal only to null.
     */
    @Schema(title = "五级品牌利润中心")
    private String l5ProfitCenter;
}
