/*
 * Posts one notice of each kind for closure code JTCSP, each inside a data wrapper, then reads the
 * stored rows back from their tables. Cleanup runs only before the test and is keyed by JTCSP and
 * apply number JTAP1.
 */
package com.renrelin.sip.closure;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * CSP 折扣单通知（/api/rebate 与 /client/cspRebateDetail）：延期、改户头、作废、转货款申请各存一条记录。
 */
class CspRebateNoticeJobTest extends ClosureJobTestSupport {

    @BeforeEach
    void cleanNotices() {
        for (String table : new String[]{"csp_rebate_delay", "csp_rebate_change_account", "csp_rebate_invalidate", "csp_rebate_transfer_apply_item"}) {
            jdbc.update("DELETE FROM " + table + " WHERE closure_code = 'JTCSP'");
        }
        jdbc.update("DELETE FROM csp_rebate_transfer_apply WHERE apply_no = 'JTAP1'");
    }

    @Test
    void noticesAreStored() throws Exception {
        postAs(1, "/api/rebate/delay", "{\"data\":{\"closureCode\":\"JTCSP\",\"rebateNo\":\"RB1\",\"balance\":10.5,"
                + "\"rebateETime\":\"2026-03-31 00:00:00\"}}").andExpect(jsonPath("$.success").value(true));
        postAs(1, "/client/cspRebateDetail/changeAccount", "{\"data\":{\"closureCode\":\"JTCSP\",\"newSoldToCode\":\"S10002\"}}");
        postAs(1, "/api/rebate/invalidate", "{\"data\":{\"closureCode\":\"JTCSP\",\"invalidationReason\":\"过期\"}}");
        // The transfer has a header total of 5 and one item that uses 2 of it.
        postAs(1, "/client/cspRebateDetail/transfer", "{\"data\":{\"applyNo\":\"JTAP1\",\"totalAmount\":5,"
                + "\"applyItem\":[{\"closureCode\":\"JTCSP\",\"rebateNo\":\"RB2\",\"usedAmount\":2}]}}").andExpect(jsonPath("$.success").value(true));
        // isEqualByComparingTo ignores scale, so a stored 10.50 still matches 10.5.
        assertThat(jdbc.queryForObject("SELECT balance FROM csp_rebate_delay WHERE closure_code = 'JTCSP'", BigDecimal.class)).isEqualByComparingTo("10.5");
        assertThat(jdbc.queryForObject("SELECT new_sold_to_code FROM csp_rebate_change_account WHERE closure_code = 'JTCSP'", String.class)).isEqualTo("S10002");
        assertThat(jdbc.queryForObject("SELECT invalidation_reason FROM csp_rebate_invalidate WHERE closure_code = 'JTCSP'", String.class)).isEqualTo("过期");
        // 明细挂在申请单号下
        assertThat(jdbc.queryForObject("SELECT apply_no FROM csp_rebate_transfer_apply_item WHERE closure_code = 'JTCSP'", String.class)).isEqualTo("JTAP1");
        // A body without the data wrapper is rejected with this message.
        postAs(1, "/api/rebate/delay", "{\"rebateNo\":\"RB1\"}").andExpect(jsonPath("$.msg").value("data不能为空"));
    }
}
