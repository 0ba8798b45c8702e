/*
 * Adds the attached invoice file to the invoice DTO, so one response returns the invoice fields
 * together with their attachment record.
 */
package com.renrelin.sip.tpm.payment.vo;

import com.renrelin.sip.sys.vo.AttachmentFileVO;
import com.renrelin.sip.tpm.payment.dto.PaymentInvoiceDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 核销单发票
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Schema(title = "核销单发票")
public class PaymentInvoiceVO extends PaymentInvoiceDTO {

    @Schema(title = "发票附件")
    private AttachmentFileVO attachmentFileVO;
}
