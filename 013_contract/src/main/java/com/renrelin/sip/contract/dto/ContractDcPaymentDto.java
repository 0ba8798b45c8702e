/*
 * Query input for payment lookups that adds a list of payment method codes to the fields inherited
 * from BaseQueryDTO. Equality and hashCode include those inherited fields.
 */
package com.renrelin.sip.contract.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ContractDcPaymentDto extends BaseQueryDTO {

    /**
     * 支付方式编码
     */
    @Schema(title = "支付方式编码")
    private List<String> paymentCode;
}
