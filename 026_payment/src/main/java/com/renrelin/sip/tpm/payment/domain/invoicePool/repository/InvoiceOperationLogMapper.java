package com.renrelin.sip.tpm.payment.domain.invoicePool.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.payment.domain.invoicePool.entity.InvoiceOperationLog;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 发票操作日志
 */
public interface InvoiceOperationLogMapper extends MyBaseMapper<InvoiceOperationLog> {
    /**
     *保存
     */
    int saveBatch(@Param("operationLogList") List<InvoiceOperationLog> operationLogList);
}
