/*
 * Response row for one entry of an activity type's sales category scope; Lombok @Data supplies the
 * accessors, equals, hashCode and toString.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "活动类型销量品类范围明细出参")
public class ActivityTypeMaterialGroupCategoryItemVO {

    @Schema(title = "明细ID")
    private Long id;
    /**
     * 产品品类编码，父级
     */
    @Schema(title = "产品品类编码，父级")
    private String categoryName;
    /**
     * 产品大类编码，子级
     */
    @Schema(title = "产品大类编码，子级")
    private String materialGroup;
    /**
     * 产品品类名称
     */
    @Schema(title = "产品品类名称")
    private String categoryDisplayName;

    /**
     * Display name of the child group whose code is held in materialGroup.
     */
    @Schema(title = "产品大类名称")
    private String materialGroupName;

}
