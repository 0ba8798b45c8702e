/*
 * Reads and deletes the expense vouchers that belong to one payment record through the inherited
 * base mapper, with both operations filtered on the voucher's payment info id. The two methods are
 * independent and keep no state.
 */
package com.renrelin.sip.tpm.payment.domain.voucher.service;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.payment.domain.voucher.entity.PaymentExpenseVoucher;
import com.renrelin.sip.tpm.payment.domain.voucher.repository.PaymentExpenseVoucherMapper;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 支付记录项目凭证服务接口实现
 *
 */
@Service
public class PaymentExpenseVoucherServiceImpl extends MyBaseService<PaymentExpenseVoucherMapper, PaymentExpenseVoucher> implements PaymentExpenseVoucherService {

    @Override
    public List<PaymentExpenseVoucher> listByPaymentInfoId(Long paymentInfoId) {
        return this.getBaseMapper().selectList(Wrappers.<PaymentExpenseVoucher>lambdaQuery()
                .eq(PaymentExpenseVoucher::getPaymentInfoId, paymentInfoId));
    }

    @Override
    public long deleteByPaymentInfoId(Long paymentInfoId) {
        // The table name is passed to realDelete as a literal string and must match the voucher
        // table. The returned long is the mapper's count for the rows matching this payment info
        // id.
        return this.getBaseMapper().realDelete("payment_expense_voucher", Wrappers.<PaymentExpenseVoucher>lambdaQuery()
                .eq(PaymentExpenseVoucher::getPaymentInfoId, paymentInfoId));
    }
}
