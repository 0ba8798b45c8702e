/*
 * Carries one budget-occupation detail row of a payment document, keyed by codes and year-months,
 * with Lombok @Data generating the accessors and toString. Its equals and hashCode also compare
 * the fields inherited from BaseBusinessZonePojo. The @Schema texts describe each field in the
 * OpenAPI documentation.
 */
package com.renrelin.sip.tpm.payment.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 *  核销预算占用明细DTO
 * </p>
 */
@Schema(description = "核销预算占用明细DTO")
@Data
@EqualsAndHashCode(callSuper = true)
public class PaymentBudgetOccupyDetailDTO extends BaseBusinessZonePojo {

    /**
     * Wrapper types are used throughout, so any field, including this id, may be null.
     */
    @Schema(description = "预算占用明细ID")
    private Long id;

    @Schema(description = "核销单号")
    private String paymentCode;

    @Schema(description = "活动编码")
    private String activityCode;

    @Schema(description = "预算归属编码")
    private String budgetOwnerCode;

    @Schema(description = "渠道编码")
    private String channelCode;

    @Schema(description = "预算科目编码")
    private String budgetTypeCode;

    @Schema(description = "费用科目编码")
    private String expenseTypeCode;

    @Schema(description = "品牌编码")
    private String materialSeriesCode;

    @Schema(description = "费用年月")
    private Integer expenseYearMonth;

    @Schema(description = "入账年月")
    private Integer financeYearMonth;

    /**
     * BigDecimal keeps amounts and the rate exact, and the class does not derive one of these
     * three values from the others.
     */
    @Schema(description = "占用含税金额")
    private BigDecimal amountWithTax;

    @Schema(description = "税率")
    private BigDecimal taxRate;

    @Schema(description = "占用未税金额")
    private BigDecimal amountWithoutTax;

    @Schema(description = "虚拟部门编码")
    private String budgetOwnerVirtualCode;

    /**
     * Boolean allows null as well as true and false.
     */
    @Schema(description = "是否启用")
    private Boolean enabled;
}
