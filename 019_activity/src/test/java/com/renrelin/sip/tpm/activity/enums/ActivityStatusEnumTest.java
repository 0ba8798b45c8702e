/*
 * Checks ActivityStatusEnum's lookups and button helpers against literal expectations: stored code
 * to display name, grouping by alias code, and the comma-separated button strings that each hide
 * helper trims. Each helper takes a button string and a condition. A false condition drops one
 * button in every case tested here. For hideClose, true keeps the whole string. For hideRollBack,
 * a null condition drops the button just as false does.
 */
package com.renrelin.sip.tpm.activity.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The activity list and detail print the status name through queryMsgByCode, filter by alias code
 * and derive the row buttons through the hide helpers.
 */
class ActivityStatusEnumTest {

    @Test
    void mapsStoredCodeToName() {
        assertEquals("审批中", ActivityStatusEnum.queryMsgByCode("Pending"));
        assertEquals("已关闭", ActivityStatusEnum.queryMsgByCode("Closed"));
        assertEquals("已取消", ActivityStatusEnum.queryMsgByCode("Canceled"));
        // An unknown code maps to an empty string, not to null. A null code finds no constant at
        // all.
        assertEquals("", ActivityStatusEnum.queryMsgByCode("Unknown"));
        assertNull(ActivityStatusEnum.queryByCode(null));
    }

    @Test
    void pendingAliasCoversWaitingAndPending() {
        // The alias is read and equals is called on it, so every constant must have a non-null
        // alias. The expected list follows declaration order, with Waiting before Pending.
        List<String> codes = Arrays.stream(ActivityStatusEnum.values())
                .filter(item -> item.getAliasCode().equals("Pending"))
                .map(ActivityStatusEnum::getCode)
                .collect(Collectors.toList());
        assertEquals(List.of("Waiting", "Pending"), codes);
    }

    @Test
    void hidesButtonsByCondition() {
        String buttons = ActivityStatusEnum.APPROVED.getOperationButton();
        assertEquals("复制,编辑,关闭,结案,取消", buttons);
        assertEquals("编辑,关闭,结案,取消", ActivityStatusEnum.hideCopy(buttons, false));
        assertEquals("复制,编辑,结案,取消", ActivityStatusEnum.hideClose(buttons, false));
        assertEquals(buttons, ActivityStatusEnum.hideClose(buttons, true));
        // RE_OPEN's buttons lose 回退 when the condition is null and keep it when the condition is
        // true.
        assertEquals("复制,编辑", ActivityStatusEnum.hideRollBack(ActivityStatusEnum.RE_OPEN.getOperationButton(), null));
        assertEquals("复制,编辑,回退", ActivityStatusEnum.hideRollBack(ActivityStatusEnum.RE_OPEN.getOperationButton(), true));
        assertEquals("复制,催办", ActivityStatusEnum.hideRevoke(ActivityStatusEnum.PENDING.getOperationButton(), false));
    }
}
