/*
 * Paged query input for the sales category scope of an activity type; equals and hashCode also
 * compare the fields inherited from BaseQueryDTO because callSuper is true.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>活动类型和品类归属关系查询DTO</p>
 *
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "活动类型销量品类范围分页查询入参")
public class ActivityTypeMaterialGroupCategoryRelQueryDTO extends BaseQueryDTO {
    @Schema(title = "活动类型编码")
    private String activityTypeCode;
    /**
     * The schema calls this the parent product category code, even though the field is named
     * categoryName; materialGroup holds the child level under it.
     */
    @Schema(title = "产品品类编码，父级")
    private String categoryName;
    @Schema(title = "产品大类编码，子级")
    private String materialGroup;
}
