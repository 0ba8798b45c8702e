/*
 * Response pairing one activity category, by code and name, with the dictionary items that may be
 * chosen as its parent category.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.dataCenter.vo.DictItemVo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * @description: 活动大类与活动上级分类联动返回对象
 */
@Schema(title = "活动大类与活动上级分类联动返回对象")
@Data
public class ActivityCategoryParentLinkageVO {

    @Schema(title = "活动大类编码")
    private String activityCategoryCode;

    @Schema(title = "活动大类名称")
    private String activityCategoryName;

    @Schema(title = "活动上级分类列表")
    private List<DictItemVo> parentCategoryList;

}
