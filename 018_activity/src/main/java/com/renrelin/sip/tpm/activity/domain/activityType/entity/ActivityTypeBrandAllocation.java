package com.renrelin.sip.tpm.activity.domain.activityType.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 活动类型品牌分摊比例实体
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "activity_type_brand_allocation", autoResultMap = true)
public class ActivityTypeBrandAllocation extends BaseEntity {

    /**
     * 活动类型ID
     */
    private Long activityTypeId;

    /**
     * 品牌编码
     */
    @TableField("material_series_code")
    private String brandCode;

    /**
     * 分摊比例
     */
    private BigDecimal allocationRatio;
}
