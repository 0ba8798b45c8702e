/*
 * Checks RebateFrequencySymbolEnum.compareBigDecimal, which takes a value, a target and a
 * comparison symbol as a string and returns whether that relation holds.
 */
package com.renrelin.sip.contract.enums;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/**
 * The trace-back accrual decides whether a frequency target is met through compareBigDecimal.
 */
class RebateFrequencySymbolEnumTest {

    @Test
    void comparesReachingRateWithTargetBySymbol() {
        // The target has four decimal places while the inputs have one or two, so these cases show
        // that the comparison goes by numeric value and ignores scale: 0.90 passes "=" against
        // 0.9000.
        BigDecimal target = new BigDecimal("0.9000");
        assertTrue(RebateFrequencySymbolEnum.compareBigDecimal(new BigDecimal("0.95"), target, ">="));
        assertTrue(RebateFrequencySymbolEnum.compareBigDecimal(new BigDecimal("0.9"), target, ">="));
        // The equal value 0.9 fails the strict ">" but passes ">=" and "<=".
        assertFalse(RebateFrequencySymbolEnum.compareBigDecimal(new BigDecimal("0.9"), target, ">"));
        assertTrue(RebateFrequencySymbolEnum.compareBigDecimal(new BigDecimal("0.90"), target, "="));
        assertFalse(RebateFrequencySymbolEnum.compareBigDecimal(new BigDecimal("0.85"), target, ">="));
        assertTrue(RebateFrequencySymbolEnum.compareBigDecimal(new BigDecimal("0.85"), target, "<"));
        assertTrue(RebateFrequencySymbolEnum.compareBigDecimal(new BigDecimal("0.9"), target, "<="));
    }

    @Test
    void unknownSymbolOrMissingValueIsNotMet() {
        // An unrecognised symbol gives false rather than an exception, and a null value or a null
        // target also gives false.
        assertFalse(RebateFrequencySymbolEnum.compareBigDecimal(BigDecimal.ONE, BigDecimal.ZERO, "~"));
        assertFalse(RebateFrequencySymbolEnum.compareBigDecimal(null, BigDecimal.ZERO, ">="));
        assertFalse(RebateFrequencySymbolEnum.compareBigDecimal(BigDecimal.ONE, null, ">="));
    }
}
