package com.renrelin.sip.tpm.activity.domain.activityType.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 活动类型实体类
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "activity_type", autoResultMap = true)
public class ActivityType extends BaseEntity {

    /**
     * 活动类型名称
     */
    private String activityTypeName;

    /**
     * 活动类型编码
     */
    private String activityTypeCode;

    /**
     * 父级类目编码
     */
    private String parentCategoryCode;

    /**
     * 活动分类
     */
    private String activityCategory;

    /**
     * 关联费用归属编码（多选）
     */
    private String expenseCodes;

    /**
     * 关联项目主题编码（多选）
     */
    private String projectThemeCodes;

    /**
     * 关联考核维度编码
     */
    private String assessmentDimensionCode;

    /**
     * 支持性费用单价
     */
    private BigDecimal supportUnitPrice;

    /**
     * 最低销售目标
     */
    private BigDecimal minSalesTarget;

    /**
     * 费比上限
     */
    private BigDecimal feeRatioUpperLimit;

    /**
     * 品牌多重比例计算规则编码
     */
    private String brandAllocationRuleCode;

    /**
     * 状态
     */
    private String status;

    /**
     * 描述
     */
    private String description;
}
