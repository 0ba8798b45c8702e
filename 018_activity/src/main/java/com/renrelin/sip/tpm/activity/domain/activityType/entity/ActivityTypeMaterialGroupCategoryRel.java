package com.renrelin.sip.tpm.activity.domain.activityType.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 活动类型物料组-类目关联实体
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "activity_type_material_group_category_rel", autoResultMap = true)
public class ActivityTypeMaterialGroupCategoryRel extends BaseEntity {

    /**
     * 活动类型编码
     */
    @TableField("activity_type_code")
    private String activityTypeCode;

    /**
     * 类目名称
     */
    @TableField("category_name")
    private String categoryName;

    /**
     * 物料组
     */
    @TableField("material_group")
    private String materialGroup;
}
