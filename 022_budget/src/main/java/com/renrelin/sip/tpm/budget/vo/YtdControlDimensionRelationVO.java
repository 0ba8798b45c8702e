/*
 * Pairs a source control dimension ID with the dimension ID it depends on.
 */
package com.renrelin.sip.tpm.budget.vo;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString from both fields.
 */
@Data
public class YtdControlDimensionRelationVO {

    /**
     * 源控制维度ID
     */
    private Long sourceControlDimensionId;

    /**
     * 依赖控制维度ID
     */
    private Long relatedControlDimensionId;
}
