/*
 * Holds one sales category scope entry as two unvalidated strings; Lombok equality compares both
 * fields, so duplicate entries are equal.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 活动类型品类范围实体
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@Schema(title = "活动类型销量品类范围明细入参")
public class ActivityTypeMaterialGroupCategoryItemDTO {

    @Schema(title = "产品品类编码，父级")
    private String categoryName;

    @Schema(title = "产品大类编码，子级")
    private String materialGroup;

}
