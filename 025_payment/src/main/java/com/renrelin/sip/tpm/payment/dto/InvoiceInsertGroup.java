package com.renrelin.sip.tpm.payment.dto;

/**
 * @Description: invoice校验分组
 */
public interface InvoiceInsertGroup {
}
