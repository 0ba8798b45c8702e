/*
 * Extends BaseVO with a free-form JSON string and six untyped string slots; because equality
 * includes the superclass fields, two objects must also match on their audit and zone fields.
 */
package com.renrelin.sip.model;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 带预留字段的基础VO
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BaseOtherFieldVO extends BaseVO {

    @Schema(title = "扩展json")
    private String extraJson;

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
