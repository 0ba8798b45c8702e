/*
 * Mapper for invoice verification records, adding one batch insert.
 */
package com.renrelin.sip.tpm.payment.domain.invoicePool.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.payment.domain.invoicePool.entity.InvoiceVerification;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 发票识别信息验证
 */
public interface InvoiceVerificationMapper extends MyBaseMapper<InvoiceVerification> {
    int saveBatch(@Param("verificationList") List<InvoiceVerification> list);
}
