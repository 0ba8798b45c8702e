/*
 * Response that groups one activity type's scope rows under its code; Lombok @Data generates the
 * accessors.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
@Schema(title = "活动类型销量品类范围整组出参")
public class ActivityTypeMaterialGroupCategoryRelVO {

    @Schema(title = "活动类型编码")
    private String activityTypeCode;

    /**
     * Left null until it is set, because no empty list is created here.
     */
    @Schema(title = "明细列表")
    private List<ActivityTypeMaterialGroupCategoryItemVO> itemList;
}
