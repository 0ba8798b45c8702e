/*
 * Integration tests for the closure list, draft deletion, expediting and work handover, run
 * through MockMvc on the shared Spring context. The setup builds two closures with the support
 * class's insert helpers. Each test then calls the endpoints and checks the JSON responses and the
 * rows left in closure_info, closure_contract_item and contract_accrual.
 */
package com.renrelin.sip.closure;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * 结案信息（/closureInfo/ 列表与删除）与结案客户端接口（/client/closure 催办、工作交接）。
 * 数据：草稿的返利结案 JTC1（台账为草稿）与结案中的活动结案 JTC2。
 */
class ClosureInfoJobTest extends ClosureJobTestSupport {

    /**
     * Runs after the base class cleanup, so ids 88010 to 88021 are free; contractItem also inserts
     * accrual 88012 for JTC1.
     */
    @BeforeEach
    void closures() {
        closure(88010, "dt_rebate", "Open", "JTC1", "JTK1");
        contractItem(88011, 88010, "JTC1-001", 202601, "113", "100");
        closure(88020, "activity", "Pending", "JTC2", "JTA2");
        activityItem(88021, 88020, "JTA2-001", "JTC2-001", "56.5", "50");
        // Only JTC2 gets approvers, and the expediting response is expected to list them in this
        // order, which puts 张华东 at index 1.
        jdbc.update("UPDATE closure_info SET approval_user_ids = '1,2', approval_user_names = '系统管理员,张华东' WHERE id = 88020");
    }

    @Test
    void closuresAreListedByHierarchyAndOnlyDraftsDeleted() throws Exception {
        // JTC1's expected tax amount of 13 is its item's 113 with tax minus 100 without tax.
        String query = "{\"current\":0,\"pageSize\":10,\"functionCode\":\"210\",\"closureCode\":\"JTC\"}";
        // 用户 1 看全国层级：金额为明细合计；用户 4（华南）看不到
        postAs(1, "/closureInfo/getClosurePageList", query)
                .andExpect(jsonPath("$.data.total").value("2"))
                .andExpect(jsonPath("$.data.datas[?(@.closureCode=='JTC2')].soldToName").value("上海鑫源商贸有限公司"))
                .andExpect(jsonPath("$.data.datas[?(@.closureCode=='JTC2')].applyAmountWithTax").value("56.5"))
                .andExpect(jsonPath("$.data.datas[?(@.closureCode=='JTC1')].taxAmount").value("13"));
        // replace hits the single closing brace and appends the type and customer filters; only
        // JTC2 is an activity closure for S10001.
        postAs(1, "/closureInfo/getClosurePageList", query.replace("}", ",\"closureType\":\"activity\",\"soldToCode\":\"S10001\"}"))
                .andExpect(jsonPath("$.data.total").value("1"));
        postAs(4, "/closureInfo/getClosurePageList", query).andExpect(jsonPath("$.data.total").value("0"));

        // JTC1 is Open, so deletion goes through: the header is soft-deleted, its items are
        // removed, and accrual 88012 (item id 88011 plus one) goes back to Closure_no.
        getAs(1, "/closureInfo/delete/88010").andExpect(jsonPath("$.data").value(true));
        assertThat(jdbc.queryForObject("SELECT deleted FROM closure_info WHERE id = 88010", Integer.class)).isEqualTo(1);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM closure_contract_item WHERE closure_id = 88010", Integer.class)).isZero();
        assertThat(accrualStatus(88012)).isEqualTo("Closure_no");
        // JTC2 is Pending, so deletion is refused with this message.
        getAs(1, "/closureInfo/delete/88020").andExpect(jsonPath("$.msg").value("ERROR-该状态的下的数据，不允许删除!"));
    }

    @Test
    void expeditingAndWorkHandover() throws Exception {
        postAs(1, "/client/closure/expediting?businessKey=88020", "")
                .andExpect(jsonPath("$.data.approvalUsers[1].name").value("张华东"))
                .andExpect(jsonPath("$.data.emailVariable.closureWithAmount").value(56.5));
        // JTC1 is still Open, so it cannot be expedited.
        postAs(1, "/client/closure/expediting?businessKey=88010", "").andExpect(jsonPath("$.msg").value("ERROR-无法进行催办"));
        postAs(1, "/client/closure/workHandover/queryList", "{\"current\":0,\"pageSize\":10,\"handoverId\":1,\"businessCode\":\"JTC\"}")
                .andExpect(jsonPath("$.data.total").value("2"));
        // Only JTC2 moves from user 1 to user 2; afterwards its applicant and creator both read 2,
        // so the concatenation is "22".
        postAs(1, "/client/closure/workHandover", "{\"handoverId\":1,\"handoverName\":\"user1\",\"receiveId\":2,\"receiveName\":\"张华东\","
                + "\"isAll\":false,\"businessCodes\":[\"JTC2\"]}").andExpect(jsonPath("$.data").value(true));
        assertThat(jdbc.queryForObject("SELECT CONCAT(apply_user_id, created_user_id) FROM closure_info WHERE id = 88020", String.class)).isEqualTo("22");
    }
}
