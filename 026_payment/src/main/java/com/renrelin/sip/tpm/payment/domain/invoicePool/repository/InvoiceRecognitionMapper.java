/*
 * Mapper for invoice recognition records, adding one batch insert.
 */
package com.renrelin.sip.tpm.payment.domain.invoicePool.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.payment.domain.invoicePool.entity.InvoiceRecognition;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 发票识别
 */
public interface InvoiceRecognitionMapper extends MyBaseMapper<InvoiceRecognition> {
    /**
     * The list is bound under the singular name recognition, which the mapped SQL must reference.
     */
    int saveBatch(@Param("recognition") List<InvoiceRecognition> recognition);
}
