package com.renrelin.sip.tpm.guideline.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The customer percentage import turns the control level name written in the sheet into its code,
 * and the list and export print the name back.
 */
class ControlLevelEnumTest {

    @Test
    void convertsBetweenCodeAndName() {
        // Round trip over every value, so two levels sharing a name or a code fail here.
        for (ControlLevelEnum value : ControlLevelEnum.values()) {
            assertEquals(value.getCode(), ControlLevelEnum.getCodeByMessage(value.getMessage()));
            assertEquals(value.getMessage(), ControlLevelEnum.getMessageByCode(value.getCode()));
        }
        // An unknown name or a null code gives null rather than throwing.
        assertNull(ControlLevelEnum.getCodeByMessage("无此级别"));
        assertNull(ControlLevelEnum.getMessageByCode(null));
    }
}
