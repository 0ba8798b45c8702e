/*
 * Carries a cost amount for one contract term and sold-to customer; equals and hashCode include
 * BaseVO's fields because callSuper is true.
 */
package com.renrelin.sip.contract.dto;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ContractTermsCostDto extends BaseVO {

    @Schema(title = "条款id")
    private Long contractTermsId;
    @Schema(title = "客户编号")
    private String soldToCode;
    @Schema(title = "*金额（元）")
    private BigDecimal amount;
}
