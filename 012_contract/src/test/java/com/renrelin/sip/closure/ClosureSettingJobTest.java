/*
 * Integration tests for the closure ceiling and rule settings and for the closure dropdown
 * endpoints. The ceiling test saves a setting, checks that a duplicate is refused, then edits it
 * by id and reads back the history rows. The rule tests save and edit single rules, look them up
 * by expense type and channel, and replace rules in bulk. These tests do not insert the expected
 * names such as 上海预算池 and 超市, so those names must already be in the database.
 */
package com.renrelin.sip.closure;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * 结案上限设置（/closure-ceil）、结案规则设置（/closure-rule、/client/closureRuleSetting/）与结案下拉数据（/closure/dataSupport）。
 */
class ClosureSettingJobTest extends ClosureJobTestSupport {

    /**
     * Cleans before and after. E112 is an existing expense type that these tests attach rules to,
     * so its rules are cleared by code rather than by prefix.
     */
    @BeforeEach
    @AfterEach
    void cleanSettings() {
        jdbc.update("DELETE FROM closure_activity_ceil_setting WHERE budget_owner_code = 'BO11'");
        jdbc.update("DELETE FROM closure_activity_rule_setting WHERE expense_type_code LIKE 'JT%' OR expense_type_code = 'E112'");
    }

    @Test
    void ceilSettingIsSavedOnceAndKeptAsHistoryWhenChanged() throws Exception {
        String ceil = "{\"budgetOwnerCode\":\"BO11\",\"expenseTypeCode\":\"E112\",\"maximumClosureAmount\":\"Y\",\"closureAmountTolerance\":0.05,\"status\":\"1\"}";
        postAs(1, "/closure-ceil/save", ceil).andExpect(jsonPath("$.success").value(true));
        postAs(1, "/closure-ceil/ceilList?budgetOwnerCode=BO11", "")
                .andExpect(jsonPath("$.datas[0].budgetOwnerName").value("上海预算池"))
                .andExpect(jsonPath("$.datas[0].expenseTypeName").value("端架陈列费"));
        // A second save for the same owner and expense type without an id is expected to be
        // rejected.
        postAs(1, "/closure-ceil/save", ceil).andExpect(jsonPath("$.msg").value("ERROR-该规则已配置，请勿重复配置"));
        Long id = jdbc.queryForObject("SELECT id FROM closure_activity_ceil_setting WHERE budget_owner_code = 'BO11'", Long.class);
        // Adding the stored id makes this an edit with tolerance 0.10. The assertion expects the
        // old row kept with is_history 1 at 0.05 and a current row at 0.10.
        postAs(1, "/closure-ceil/save", ceil.replace("{", "{\"id\":" + id + ",").replace("0.05", "0.10"));
        assertThat(jdbc.queryForList("SELECT CONCAT(is_history, ':', ROUND(closure_amount_tolerance, 2)) FROM closure_activity_ceil_setting"
                + " WHERE budget_owner_code = 'BO11' ORDER BY is_history", String.class)).containsExactly("0:0.10", "1:0.05");
    }

    /** 规则：单条保存与修改；按 方案类型&&渠道 取规则时先精确匹配，再取渠道 all；批量保存替换本业务单元的规则，方案类型须存在。 */
    @Test
    void ruleSettingIsSavedAndFoundByExpenseAndChannel() throws Exception {
        // The raw response is kept so the new rule's id can be taken from it; the regex expects
        // the id quoted as a string.
        String saved = postAs(1, "/closure-rule/save", "{\"expenseTypeCode\":\"JTE1\",\"channelCode\":\"MT01\",\"needClosure\":1,\"monthlyDate\":5}")
                .andReturn().getResponse().getContentAsString();
        // This edit by id sends only bufferDays, and the page query below still expects
        // monthlyDate 5 from the first save.
        postAs(1, "/closure-rule/save", "{\"id\":" + saved.replaceAll(".*\"id\":\"(\\d+)\".*", "$1") + ",\"bufferDays\":7}");
        postAs(1, "/closure-rule/save", "{\"expenseTypeCode\":\"JTE1\",\"channelCode\":\"all\",\"needClosure\":0}");
        postAs(1, "/closure-rule/rulePage", "{\"current\":0,\"pageSize\":10,\"expenseTypeCode\":\"JTE1\",\"channelCode\":\"MT01\"}")
                .andExpect(jsonPath("$.data.datas[0].bufferDays").value(7)).andExpect(jsonPath("$.data.datas[0].monthlyDate").value(5));
        // There is no GT01 rule, so for that key the lookup is expected to return the channel-all
        // rule under JTE1&&all with needClosure 0, next to the exact MT01 match.
        postAs(1, "/client/closureRuleSetting/queryClosureRuleSettingByExpenseAndChannelCodes", "[\"JTE1&&MT01\",\"JTE1&&GT01\"]")
                .andExpect(jsonPath("$.data['JTE1&&MT01'].needClosure").value(1))
                .andExpect(jsonPath("$.data['JTE1&&all'].needClosure").value(0));
        // The bulk save fills in the expense type and channel names, which the next check reads
        // back.
        postAs(1, "/closure-rule/ruleSettingSave", "[{\"expenseTypeCode\":\"E112\",\"channelCode\":\"MT02\",\"needClosure\":1}]")
                .andExpect(jsonPath("$.data").value(true));
        assertThat(jdbc.queryForObject("SELECT CONCAT(expense_type_name, '/', channel_name) FROM closure_activity_rule_setting"
                + " WHERE expense_type_code = 'E112'", String.class)).isEqualTo("端架陈列费/超市");
        // An unknown expense type code makes the bulk save fail, with that code in the message.
        postAs(1, "/closure-rule/ruleSettingSave", "[{\"expenseTypeCode\":\"EXX\",\"channelCode\":\"MT02\"}]")
                .andExpect(jsonPath("$.msg").value("ERROR-该方案类型：EXX不存在!"));
    }

    /** 规则列表：同一方案类型配了两个渠道（MT01 与 all）时仍能列出。 */
    @Test
    void ruleListShowsAnExpenseTypeSetForTwoChannels() throws Exception {
        postAs(1, "/closure-rule/save", "{\"expenseTypeCode\":\"E112\",\"channelCode\":\"MT01\",\"needClosure\":1}");
        postAs(1, "/closure-rule/save", "{\"expenseTypeCode\":\"E112\",\"channelCode\":\"all\",\"needClosure\":0}");
        postAs(1, "/closure-rule/ruleList", "")
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.data[*].expenseTypeCode", hasItem("E112")));
    }

    @Test
    void dropdownsComeFromMasterData() throws Exception {
        // Each dropdown is checked for one known entry with hasItem, since the lists can hold
        // more.
        getAs(1, "/closure/dataSupport/getPaymentMethod?expenseCode=E111").andExpect(jsonPath("$.data[?(@.code=='Cash')].name", hasItem("现金")));
        postAs(1, "/closure/dataSupport/getTaxRateByPaymentMethod", "[\"Cash\"]").andExpect(jsonPath("$[*].code", hasItem("0.06")));
        getAs(1, "/closure/dataSupport/getDistributorData?soldToCode=S10001").andExpect(jsonPath("$.data[0].name").value("上海鑫源商贸有限公司"));
        postAs(1, "/closure/closureStatus", "").andExpect(jsonPath("$[?(@.code=='Pending')].name", hasItem("结案中")));
    }
}
