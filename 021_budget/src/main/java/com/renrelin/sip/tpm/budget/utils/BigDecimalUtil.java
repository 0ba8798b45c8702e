/*
 * Static helpers fold a varargs list of BigDecimal values from left to right with one operation
 * each, skip null entries, and return null when no non-null value is left.
 */
package com.renrelin.sip.tpm.budget.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Objects;

public class BigDecimalUtil {
    private BigDecimalUtil() {

    }

    public static BigDecimal add(BigDecimal... numbers) {
        return Arrays
                .stream(numbers)
                .filter(Objects::nonNull)
                .reduce(BigDecimal::add)
                .orElse(null);
    }

    /**
     * Subtracts each later value from the first non-null one, so (10, null, 3, 2) gives 10 - 3 - 2
     * = 5.
     */
    public static BigDecimal subtract(BigDecimal... numbers) {
        return Arrays
                .stream(numbers)
                .filter(Objects::nonNull)
                .reduce(BigDecimal::subtract)
                .orElse(null);
    }

    public static BigDecimal multiply(BigDecimal... numbers) {
        return Arrays
                .stream(numbers)
                .filter(Objects::nonNull)
                .reduce(BigDecimal::multiply)
                .orElse(null);
    }

    /**
     * Each quotient keeps the dividend's scale and rounds HALF_DOWN, so 7 / 2 at scale 0 gives 3;
     * a zero divisor throws ArithmeticException.
     */
    public static BigDecimal divide(BigDecimal... numbers) {
        return Arrays
                .stream(numbers)
                .filter(Objects::nonNull)
                .reduce((v1, v2) -> v1.divide(v2, RoundingMode.HALF_DOWN))
                .orElse(null);
    }

}
