/*
 * Holds percentage settings tied to one guideline, each row carrying a control level, a
 * distributor type, a year and two percentage values.
 */
package com.renrelin.sip.tpm.guideline.domain.guideline.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Because callSuper is true, equality also compares the BaseEntity fields.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@TableName(value = "promotion_guideline_percentage", autoResultMap = true)
public class PromotionGuidelinePercentage extends BaseEntity {
    private Long guidelineId;
    private String controlLevel;
    private String distributorType;
    /**
     * BigDecimal keeps the percentages as exact decimal values.
     */
    private BigDecimal generalPercentage;
    private BigDecimal comprehensivePercentage;
    private Integer year;
    private String remark;
}
