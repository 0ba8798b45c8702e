package com.renrelin.sip.closure.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrelin.sip.closure.vo.ClosureItemImportTemplateOldVO;

import org.junit.jupiter.api.Test;

/**
 * The closure amount column of the old closure-item template carries NumberValue with the default
 * positive type.
 */
class NumberValueValidatorTest {

    @Test
    void positiveTypeTakesPositiveNumbersOnly() throws Exception {
        NumberValueValidator validator = new NumberValueValidator();
        validator.initialize(ClosureItemImportTemplateOldVO.class.getDeclaredField("closureAmount").getAnnotation(NumberValue.class));

        assertTrue(validator.isValid("12.5", null));
        assertFalse(validator.isValid("-12.5", null));
        assertFalse(validator.isValid("abc", null));
    }
}
