/*
 * Checks the remaining-amount arithmetic on the payment amount VO and the payment item DTO, key
 * matching between a payment item and a payable detail, and the business type enum's lookups by
 * code.
 */
package com.renrelin.sip.tpm.payment.vo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renrelin.sip.tpm.payment.dto.PaymentItemDTO;
import com.renrelin.sip.tpm.payment.enums.PaymentBusinessEnum;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/**
 * Splitting a payment across closure items works from the remaining amount of each item and
 * matches payment items to payable details by their shared key.
 */
class PaymentAmountVOTest {

    @Test
    void remainingAmountIsPayableMinusApplied() {
        // 150.00 − 30.00 = 120.00. assertEquals compares BigDecimal with equals, so the scale of 2
        // has to match as well.
        PaymentAmountVO amount = new PaymentAmountVO("202403", null, new BigDecimal("150.00"), new BigDecimal("132.74"),
                new BigDecimal("30.00"), new BigDecimal("26.55"));
        assertEquals(new BigDecimal("120.00"), amount.getRemainTaxAmount());
        // With nothing applied (null), the remaining amount is the full 150.00.
        assertEquals(new BigDecimal("150.00"), new PaymentAmountVO("202403", null, new BigDecimal("150.00"), null, null, null).getRemainTaxAmount());
    }

    @Test
    void remainingItemAmountTakesTheClosureAmountOfTheSameTaxBasis() {
        PaymentItemDTO item = new PaymentItemDTO();
        item.setClosureWithTaxAmount(new BigDecimal("1130.00"));
        item.setClosureWithoutTaxAmount(new BigDecimal("1000.00"));
        item.setPaidWithTaxAmount(new BigDecimal("113.00"));
        item.setPaidWithoutTaxAmount(new BigDecimal("100.00"));
        item.setApplyWithTaxAmount(new BigDecimal("226.00"));
        item.setTaxRate(new BigDecimal("0.13"));
        // With "1" the with-tax figures are used: 1130.00 − 113.00 − 226.00 = 791.00.
        assertEquals(new BigDecimal("791.00"), item.getRemainingPaymentWithTaxAmount("1"));
        // With "0", 1000.00 − 100.00 − 200.00 = 700.00. The 200.00 is the with-tax apply amount
        // 226.00 / 1.13, since no without-tax apply amount is set.
        assertEquals(new BigDecimal("700.00"), item.getRemainingPaymentWithTaxAmount("0"));
    }

    @Test
    void paymentItemKeyMatchesBusinessDetailKey() {
        PaymentItemVO item = new PaymentItemVO();
        PaymentBusinessDetailVO detail = new PaymentBusinessDetailVO();
        item.setActivityCode("A1");
        detail.setActivityCode("A1");
        item.setActivityItemCode("A1-01");
        detail.setActivityItemCode("A1-01");
        item.setClosureCode("C1");
        detail.setClosureCode("C1");
        item.setClosureItemCode("C1-01");
        detail.setClosureItemCode("C1-01");
        item.setBusinessZoneBitmap(4L);
        detail.setBusinessZoneBitmap(4L);
        // All five fields are equal, so the two keys must match, letting items be paired with
        // their payable details.
        assertEquals(detail.getKey(), item.getKey());
    }

    @Test
    void mapsBusinessTypeCodeToName() {
        assertEquals("活动", PaymentBusinessEnum.getMessageByCode("Activity"));
        assertEquals("合同", PaymentBusinessEnum.getMessageByCode("Contract"));
        // An unknown code gives null rather than an exception.
        assertEquals(null, PaymentBusinessEnum.getByCode("Other"));
    }
}
