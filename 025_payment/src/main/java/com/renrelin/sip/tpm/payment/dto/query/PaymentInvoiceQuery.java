/*
 * Wraps a single payment info ID as the criterion for querying payment invoices.
 */
package com.renrelin.sip.tpm.payment.dto.query;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PaymentInvoiceQuery {

    /** 付款信息ID */
    private Long paymentInfoId;
}
