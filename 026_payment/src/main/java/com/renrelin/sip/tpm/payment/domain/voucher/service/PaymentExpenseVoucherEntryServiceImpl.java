/*
 * Reads and deletes the entry rows of an expense voucher through the inherited base mapper, with
 * both operations filtered on the entry's voucher id. The two methods share no state and can be
 * called in either order.
 */
package com.renrelin.sip.tpm.payment.domain.voucher.service;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.payment.domain.voucher.entity.PaymentExpenseVoucherEntry;
import com.renrelin.sip.tpm.payment.domain.voucher.repository.PaymentExpenseVoucherEntryMapper;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 支付记录项目分录服务接口实现
 *
 */
@Service
public class PaymentExpenseVoucherEntryServiceImpl extends MyBaseService<PaymentExpenseVoucherEntryMapper, PaymentExpenseVoucherEntry> implements PaymentExpenseVoucherEntryService {

    @Override
    public List<PaymentExpenseVoucherEntry> listByVoucherId(Long voucherId) {
        return this.getBaseMapper().selectList(Wrappers.<PaymentExpenseVoucherEntry>lambdaQuery()
                .eq(PaymentExpenseVoucherEntry::getVoucherId, voucherId));
    }

    @Override
    public long deleteByVoucherId(Long voucherId) {
        // Unlike the list query, this goes through realDelete, which takes the table name as a
        // literal string, so a table rename must also be made here. The long returned is whatever
        // count the mapper reports.
        return this.getBaseMapper().realDelete("payment_expense_voucher_entry", Wrappers.<PaymentExpenseVoucherEntry>lambdaQuery()
                .eq(PaymentExpenseVoucherEntry::getVoucherId, voucherId));
    }
}
