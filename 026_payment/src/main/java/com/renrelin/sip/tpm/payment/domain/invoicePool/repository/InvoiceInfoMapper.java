/*
 * Mapper for invoice info records, adding a batch insert and a paged query that returns view
 * objects filtered by an invoice query.
 */
package com.renrelin.sip.tpm.payment.domain.invoicePool.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.payment.domain.invoicePool.entity.InvoiceInfo;
import com.renrelin.sip.tpm.payment.dto.query.InvoiceInfoQuery;
import com.renrelin.sip.tpm.payment.vo.InvoiceInfoVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 发票信息
 */
public interface InvoiceInfoMapper extends MyBaseMapper<InvoiceInfo> {
    /**
     * The list is bound as invoiceInfoList, the name the mapped SQL must use; the int is the row
     * count MyBatis reports.
     */
    int saveBatch(@Param("invoiceInfoList") List<InvoiceInfo> invoiceInfoList);

    /**
     * 分页查询
     */
    IPage<InvoiceInfoVO> pageList(Page<InvoiceInfoVO> queryPage, @Param("query") InvoiceInfoQuery query);
}
