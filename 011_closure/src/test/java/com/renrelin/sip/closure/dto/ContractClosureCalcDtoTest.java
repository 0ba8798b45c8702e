/*
 * Checks that toContractClosureCalc turns one closure info line into one calculation row with the
 * expected keys and copied values, and that a missing reaching rate falls back to 100%.
 */
package com.renrelin.sip.closure.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Saving a contract closure looks the calculated amounts up by the key
 * termsCode + expenseMonth + expenseTypeCode + soldToCode + businessZoneBitmap, and the system
 * amount is matched to the accrual by termsCode + expenseMonth + soldToCode.
 */
class ContractClosureCalcDtoTest {

    /**
     * Builds one info line with a bitmap of 6 and a reaching rate of 0.85, so that every key and
     * the rate can be checked.
     */
    @Test
    void closureLinesBecomeCalculationRowsKeyedLikeTheSave() {
        ContractClosureInfoDto info = new ContractClosureInfoDto();
        info.setTermsCode("T01");
        info.setExpenseMonth(202403);
        info.setExpenseTypeCode("E01");
        info.setSoldToCode("S01");
        info.setBusinessZoneBitmap(6L);
        info.setSalesAmount(new BigDecimal("1000"));
        info.setReachingRate(new BigDecimal("0.85"));
        info.setClosureWithTaxAmount(new BigDecimal("50"));
        ContractClosureDto closure = new ContractClosureDto();
        closure.setKacCode("K01");
        closure.setClosureInfoList(List.of(info));

        ContractClosureCalcDto calc = ContractClosureCalcDto.toContractClosureCalc(closure);

        assertEquals("K01", calc.getKacCode());
        ContractClosureAmountDto row = calc.getClosureAmountList().get(0);
        // T01 + 202403 + E01 + S01 + 6, concatenated with no separator.
        assertEquals("T01202403E01S016", row.getId());
        assertEquals("K01", row.getKacCode());
        // The dimension key drops the expense type and the bitmap, keeping T01 + 202403 + S01.
        assertEquals("T01202403S01", row.getDimensionKey());
        // The group key keeps only the term and the month.
        assertEquals("T01202403", row.groupKey());
        // An entered rate of 0.85 passes through unchanged.
        assertEquals(new BigDecimal("0.85"), row.getCalcReachingRate());
        assertEquals(new BigDecimal("1000"), row.getSalesAmount());
        assertEquals(6L, row.getBusinessZoneBitmap());
    }

    @Test
    void reachingRateDefaultsToFullWhenNotEntered() {
        // A new DTO has a null reachingRate, so BigDecimal.ONE comes back. assertEquals relies on
        // BigDecimal.equals, which also compares scale.
        assertEquals(BigDecimal.ONE, new ContractClosureAmountDto().getCalcReachingRate());
    }
}
