/*
 * Turns payment account receive entities into view objects and into flat row lists for export, and
 * normalises date strings. The VO copy is shallow and property-based, while the export row is
 * built by position.
 */
package com.renrelin.sip.tpm.payment.domain.receive.transition;

import cn.hutool.core.util.ObjectUtil;

import com.renrelin.sip.tpm.payment.domain.info.service.PaymentInfoService;
import com.renrelin.sip.tpm.payment.domain.receive.entity.PaymentAccountReceive;
import com.renrelin.sip.tpm.payment.vo.PaymentAccountReceiveVO;

import jakarta.annotation.Resource;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

/**
 * <p>
 * PaymentAccountReceive 与 VO、导出行之间的转换器
 * <p>
 *
 **/
@Component
public class PaymentAccountReceiveTransition {
    @Resource
    private PaymentInfoService paymentInfoService;

    public PaymentAccountReceiveVO toVO(PaymentAccountReceive paymentAccountReceive) {
        // A null entity yields a fresh empty VO, not null, so callers can read fields without a
        // null check.
        if (ObjectUtil.isEmpty(paymentAccountReceive)) {
            return new PaymentAccountReceiveVO();
        }
        PaymentAccountReceiveVO vo = new PaymentAccountReceiveVO();
        // Spring copies each property whose name and type match on both sides. Properties found on
        // only one side are skipped.
        BeanUtils.copyProperties(paymentAccountReceive, vo);
        return vo;
    }

    /**
     * Null input gives an immutable empty list, so callers must not add to the result.
     */
    public List<Object> toRow(PaymentAccountReceive vo) {
        if (ObjectUtil.isEmpty(vo)) {
            return Collections.emptyList();
        }
        // Columns are positional: code, receive date, receiver, receiver phone, sender, tracking
        // id, attachment. Reordering shifts every later column.
        List<Object> row = new ArrayList<>();
        row.add(vo.getPaymentCode());
        row.add(vo.getReceiveDate());
        row.add(vo.getReceiveUser());
        row.add(vo.getReceiveUserPhone());
        row.add(vo.getSender());
        row.add(vo.getTrackingId());
        row.add(vo.getAttachFile());
        return row;
    }
    
    public static String getTransTime(String timeStr)
    {
        // The single-letter pattern accepts one- or two-digit month and day. The output pattern
        // zero-pads both, so a month of 3 becomes 03. Unparseable input throws
        // DateTimeParseException.
        DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-M-d");
        LocalDate date = LocalDate.parse(timeStr, df);
        DateTimeFormatter f2 = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        return f2.format(date);
    }
}
