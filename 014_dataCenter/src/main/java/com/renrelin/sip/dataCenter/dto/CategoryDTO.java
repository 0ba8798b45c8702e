/*
 * Carries one category record. Lombok generates its accessors, equals, hashCode and toString, and
 * the Swagger titles label each field in the OpenAPI schema.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.enums.BaseStatus;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
@Schema(title = "品类DTO")
public class CategoryDTO implements Serializable {

    @Schema(title = "id")
    private Long id;

    @Schema(title = "品类代码")
    private String categoryCode;

    @Schema(title = "品类名称")
    private String categoryLocalName;

    @Schema(title = "品类英文名称")
    private String categoryEngName;

    @Schema(title = "层级")
    private Integer level;

    @Schema(title = "上级节点")
    private String parentCode;

    /**
     * Typed as the BaseStatus enum, so this field holds only one of that enum's constants or null.
     */
    @Schema(title = "状态")
    private BaseStatus status;

    @Schema(title = "排序")
    private Integer sortId;

    /**
     * The six otherField slots are free-form Strings that this class gives no meaning to beyond
     * their reserved-field schema titles.
     */
    @Schema(title = "预留字段1")
    private String otherField1;

    @Schema(title = "预留字段2")
    private String otherField2;

    @Schema(title = "预留字段3")
    private String otherField3;

    @Schema(title = "预留字段4")
    private String otherField4;

    @Schema(title = "预留字段5")
    private String otherField5;

    @Schema(title = "预留字段6")
    private String otherField6;
}
