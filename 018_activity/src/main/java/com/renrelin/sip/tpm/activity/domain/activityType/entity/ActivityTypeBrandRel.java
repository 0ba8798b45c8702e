package com.renrelin.sip.tpm.activity.domain.activityType.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 活动类型与品牌关联实体类
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "activity_type_brand_rel", autoResultMap = true)
public class ActivityTypeBrandRel extends BaseEntity {

    /**
     * 活动类型ID
     */
    private Long activityTypeId;

    /**
     * 品牌ID
     */
    private Long brandId;
}
