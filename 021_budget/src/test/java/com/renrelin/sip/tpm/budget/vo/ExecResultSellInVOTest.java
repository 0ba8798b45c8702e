package com.renrelin.sip.tpm.budget.vo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The forecast GS job sums sell-in amounts per key; the key must be built the way the available TS
 * rows build theirs: hierarchy first, then time, sold-to, account group, series and sku joined by "-".
 */
class ExecResultSellInVOTest {

    /**
     * The dimensions here are listed in key order. The second assertion checks that hierarchy
     * alone yields just its code, with no separator.
     */
    @Test
    void buildsGsKeyFromSelectedDimensions() {
        ExecResultSellInVO vo = new ExecResultSellInVO();
        vo.setHierarchyCode("H1");
        vo.setTime("202403");
        vo.setSoldToCode("S1");
        vo.setMaterialSeriesCode("M1");
        assertEquals("H1-202403-S1-M1", vo.getGsKey(List.of("hierarchy", "time", "soldTo", "materialSeries")));
        assertEquals("H1", vo.getGsKey(List.of("hierarchy")));
    }
}
