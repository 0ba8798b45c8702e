/*
 * Carries the filter criteria for a paged expense-pool list query, on top of the fields it
 * inherits from BaseQueryDTO. Lombok generates accessors, both constructors, and equals/hashCode
 * that include the superclass fields.
 */
package com.renrelin.sip.tpm.payment.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 票扣池对象dto
 */
@EqualsAndHashCode(callSuper = true)
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PaymentExpensePoolQuery extends BaseQueryDTO {
    /**
     * 经销商编码/名称(主列表模糊查询字段)
     */
    @Schema(title = "经销商编码/名称(主列表模糊查询)")
    private String soldToQuery;
    /**
     * 票扣池类别
     */
    @Schema(title = "票扣池类别")
    private String expensePoolType;

    /**
     * Holds a single dealer code, kept apart from the combined code-or-name text in soldToQuery.
     */
    @Schema(title = "经销商编码")
    private String soldToCode;
}
