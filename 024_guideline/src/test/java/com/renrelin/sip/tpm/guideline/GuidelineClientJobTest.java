/*
 * Exercises the endpoints that check activities against submitted guidelines, along with the
 * upkeep that refreshes and lists activity_warn_info rows. Requests go through the call helper
 * with JSON bodies, and results are then read back with SQL. A guideline takes part only after it
 * has been saved and then submitted, so each test that expects a warning does both first. Rows
 * seeded by SQL use fixed ids. customerPercentageCheck deletes its rows in a finally block, and
 * tests that need another program's tables are skipped through assumeTrue when those tables are
 * missing.
 */
package com.renrelin.sip.tpm.guideline;

import com.fasterxml.jackson.databind.JsonNode;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialPeriodSettingVO;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** /client/guideline (the activity program's calls) and the warning list and refresh of /promotionGuideline. */
class GuidelineClientJobTest extends GuidelineTestSupport {

    /**
     * A ceiling of 10 at level CANNOT_APPLY, for channel MT01, mechanism M02 and an expense type
     * path ending in E111, set on organisation H1000. The activity template below matches each of
     * these, with its item placed under H1110.
     */
    static final String DISCOUNT = "{\"guidelineName\":\"T2091折扣上限\",\"guidelineType\":\"DISCOUNT_LIMITATION\",\"businessZoneId\":1,"
            + "\"startDate\":\"2091-01-01\",\"endDate\":\"2091-12-31\",\"hierarchyList\":[{\"code\":\"H1000\",\"name\":\"华东大区\"}],"
            + "\"detailList\":[{\"rowNum\":\"1\",\"controlLevel\":\"CANNOT_APPLY\",\"calculationType\":\"随单\",\"discountCeiling\":10,\"materialType\":\"all\","
            + "\"channelList\":[{\"code\":\"MT01\",\"name\":\"大卖场\"}],\"mechanismList\":[{\"code\":\"M02\",\"name\":\"特价\"}],"
            + "\"expenseTypeList\":[[{\"code\":\"E10\",\"name\":\"促销费用\"},{\"code\":\"E11\",\"name\":\"陈列费\"},{\"code\":\"E111\",\"name\":\"堆头陈列费\"}]]}]}";

    /**
     * The %<s reuses the first argument, so the item code is the activity code followed by -1. The
     * second argument is the item's ratio, which is the value held against the ceiling.
     */
    static final String ACTIVITY = "{\"activityInfo\":{\"id\":1,\"activityCode\":\"%s\",\"businessZoneId\":1,\"status\":\"Open\"},"
            + "\"activityItemList\":[{\"id\":11,\"activityItemCode\":\"%<s-1\",\"hierarchyCode\":\"H1110\",\"soldToCode\":\"S10001\",\"channelCode\":\"MT01\","
            + "\"activityMechanism\":\"M02\",\"calculationType\":\"随单\",\"expenseTypeCode\":\"E111\",\"expenseStartDate\":\"2091-03-01\","
            + "\"expenseEndDate\":\"2091-03-31\",\"materialTagType\":\"all\",\"ratio\":%s,"
            + "\"amountWithTax\":100,\"salesForecast\":10000}]}";

    @Test
    void checkAndBatchCheck() throws Exception {
        // the ancestor match of the guideline's organisations runs on the data center's table dc_hierarchy (the stand-in's)
        String id = call(post("/promotionGuideline/save"), DISCOUNT).at("/data/id").asText();
        call(post("/promotionGuideline/submit/" + id), null);

        // A ratio of 20 is above the ceiling of 10. The answer names the guideline, CANNOT_APPLY
        // makes it a hard control, and a warning row is stored for the activity.
        JsonNode warn = call(post("/client/guideline/checkGuideline"), String.format(ACTIVITY, "T2091ACT1", "20")).get("data");
        assertThat(warn.get("errMsg").asText()).contains("折扣率触发了商贸政策折扣上限", "T2091折扣上限");
        assertThat(warn.get("isHardControl").asBoolean()).isTrue();
        assertThat(jdbc.queryForObject("SELECT warn_type FROM activity_warn_info WHERE activity_code = 'T2091ACT1'", String.class))
                .isEqualTo("DISCOUNT_LIMITATION");
        // within the ceiling nothing is raised, and the activity's earlier warning is replaced
        assertThat(call(post("/client/guideline/checkGuideline"), String.format(ACTIVITY, "T2091ACT1", "5")).at("/data/errMsg").asText()).isEmpty();
        // nor when the item has no sales forecast: its ratio is within the ceiling
        assertThat(call(post("/client/guideline/checkGuideline"), String.format(ACTIVITY, "T2091ACT1", "5").replace(",\"salesForecast\":10000", ""))
                .at("/data/errMsg").asText()).isEmpty();
        // Rerunning with ratio 5 leaves no live warning, so the row written for ratio 20 was
        // soft-deleted.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM activity_warn_info WHERE activity_code = 'T2091ACT1' AND deleted = 0", Integer.class)).isZero();

        // ACT2 at 30 is over the ceiling while ACT3 at 5 is not. The batch answer holds one entry,
        // so it lists only the warned activities.
        JsonNode batch = call(post("/client/guideline/batchCheckGuideline"),
                "[" + String.format(ACTIVITY, "T2091ACT2", "30") + "," + String.format(ACTIVITY, "T2091ACT3", "5") + "]").get("data");
        assertThat(batch).hasSize(1);
        assertThat(batch.at("/0/errMsg").asText()).contains("T2091折扣上限");
    }

    @Test
    void batchCheckWithoutBusinessZone() throws Exception {
        // The activity info below has its business zone stripped out; the batch still answers
        // success.
        call(post("/promotionGuideline/submit/" + call(post("/promotionGuideline/save"), DISCOUNT).at("/data/id").asText()), null);
        JsonNode batch = call(post("/client/guideline/batchCheckGuideline"),
                "[" + String.format(ACTIVITY, "T2091ACT4", "30").replace("\"businessZoneId\":1,", "") + "]");
        assertThat(batch.get("success").asBoolean()).isTrue();
    }

    @Test
    void customerPercentageCheck() throws Exception {
        // The check reads the activity and contract programs' tables directly, so without them the
        // test is skipped rather than failed.
        assumeTrue(activityTables() && tableExists("contract_sales_target") && tableExists("contract_accrual"),
                "the activity and contract programs' tables are not in this database");
        ActivityFinancialPeriodSettingVO period = new ActivityFinancialPeriodSettingVO();
        period.setAccrualFinancialPeriod(209103);
        // The accrual period is taken from the mocked activity client, and it is set to the
        // expense month of the rows seeded below.
        when(activityClient.getFinancialPeriodInfo()).thenReturn(Result.ofSuccess(period));
        // The discount guideline is active too, but ratio 5 stays under its ceiling, which is why
        // the message must not mention a discount.
        call(post("/promotionGuideline/submit/" + call(post("/promotionGuideline/save"), DISCOUNT).at("/data/id").asText()), null);
        String percentage = "{\"guidelineName\":\"T2091费比\",\"guidelineType\":\"CHECK_CUSTOMER_PERCENTAGE\",\"controlLevel\":\"SHOW_MESSAGE\","
                + "\"businessZoneId\":1,\"startDate\":\"2091-01-01\",\"endDate\":\"2091-12-31\",\"detailList\":[{\"rowNum\":\"1\","
                + "\"channelList\":[{\"code\":\"GT01\",\"name\":\"批发\"}],\"comprehensivePercentage\":10}]}";
        // Save answers with the guideline code here, so the id needed for submit is looked up by
        // that code.
        String code = call(post("/promotionGuideline/save"), percentage).at("/data/guidelineCode").asText();
        call(post("/promotionGuideline/submit/" + jdbc.queryForObject("SELECT id FROM promotion_guideline WHERE guideline_code = ?", Long.class, code)), null);
        try {
            // March 2091 of S10001 (channel GT01): TS 100 of an approved activity and rebate TS 50 against a target of 1000
            jdbc.update("INSERT INTO activity_info (id, activity_code, status) VALUES (9209201, 'T2091P', 'Approved')");
            jdbc.update("INSERT INTO activity_split_ts (id, activity_code, sold_to_code, expense_year_month, amount_with_tax) VALUES (9209202, 'T2091P', 'S10001', 209103, 100)");
            jdbc.update("INSERT INTO contract_sales_target (id, sold_to_list, `year_month`, amount) VALUES (9209203, '[{\"code\":\"S10001\",\"type\":\"CUSTOMER\"}]', 209103, 1000)");
            jdbc.update("INSERT INTO contract_accrual (id, sold_to_code, expense_month, finally_ts) VALUES (9209204, 'S10001', 209103, 50)");
            // (100 + 50) / 1000 = 15 %, which is above the comprehensive limit of 10. SHOW_MESSAGE
            // gives a warning that is not a hard control.
            JsonNode warn = call(post("/client/guideline/checkGuideline"), String.format(ACTIVITY, "T2091Q", "5")).get("data");
            assertThat(warn.get("errMsg").asText()).contains("综合费比为15", code).doesNotContain("折扣");
            assertThat(warn.get("isHardControl").asBoolean()).isFalse();
        } finally {
            jdbc.update("DELETE FROM activity_info WHERE id = 9209201");
            jdbc.update("DELETE FROM activity_split_ts WHERE id = 9209202");
            jdbc.update("DELETE FROM contract_sales_target WHERE id = 9209203");
            jdbc.update("DELETE FROM contract_accrual WHERE id = 9209204");
        }
    }

    @Test
    void checkWithoutGuidelineForTheOrganisation() throws Exception {
        // an organisation the data center does not know has no guideline to check against
        JsonNode warn = call(post("/client/guideline/checkGuideline"), String.format(ACTIVITY, "T2091ACT9", "90").replace("H1110", "H9999")).get("data");
        // An absent message may come back as JSON null or as an empty string, and both are
        // accepted.
        assertThat(warn.get("errMsg").isNull() || warn.get("errMsg").asText().isEmpty()).isTrue();
    }

    @Test
    void workflowRefreshAndWarningRefresh() throws Exception {
        // T2091A is overlapping with B and C; B is also continuous with A only
        jdbc.update("INSERT INTO activity_warn_info (id, activity_code, warn_type, description, extra_json, deleted) VALUES"
                + " (9209101, 'T2091B', 'OVERLAPPING_INVESTMENT', 'd', '{\"activityCodes\":[\"T2091A\",\"T2091C\"]}', 0),"
                + " (9209102, 'T2091B', 'CONTINUOUS_ACTIVITY', 'd', '{\"intervalDays\":3,\"activityCodes\":[\"T2091A\"]}', 0)");
        call(post("/client/guideline/workFlowRefreshData").param("activityCode", "T2091A"), null);
        String types = null;
        // The refresh rows are written some time after the call returns, so this polls up to 50 ×
        // 100 ms until GROUP_CONCAT stops being null.
        for (int i = 0; i < 50 && types == null; i++) {
            Thread.sleep(100);
            types = jdbc.queryForObject("SELECT GROUP_CONCAT(warn_type) FROM activity_warn_refresh WHERE activity_code = 'T2091A'"
                    + " AND deleted = 0 AND repeat_is_delete = 1", String.class);
        }
        assertThat(types.split(",")).containsExactlyInAnyOrder("ACTIVITY_NUMBER_LIMIT", "CONTINUOUS_ACTIVITY", "OVER_BUDGET", "OVERLAPPING_INVESTMENT");

        // Applying the refresh removes A from B's warnings and uses up A's refresh rows.
        assertThat(call(post("/promotionGuideline/refreshWarnInfo"), null).get("data").asBoolean()).isTrue();
        assertThat(jdbc.queryForObject("SELECT extra_json FROM activity_warn_info WHERE id = 9209101", String.class)).isEqualTo("{\"activityCodes\":[\"T2091C\"]}");
        // The continuous-activity row listed only A, so once A is removed it is soft-deleted
        // rather than kept empty.
        assertThat(jdbc.queryForObject("SELECT deleted FROM activity_warn_info WHERE id = 9209102", Integer.class)).isEqualTo(1);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM activity_warn_refresh WHERE activity_code = 'T2091A' AND deleted = 0", Integer.class)).isZero();
    }

    @Test
    void refreshMirrorsTwoNewActivitiesOntoOneRow() throws Exception {
        assumeTrue(tableExists("activity_info"), "the activity program's tables are not in this database");
        // Two new activities each warn of overlap with T2091X. Their refresh rows are dated a
        // minute back and have repeat_is_delete 0.
        jdbc.update("INSERT INTO activity_warn_info (id, activity_code, warn_type, description, extra_json, deleted) VALUES"
                + " (9209111, 'T2091N1', 'OVERLAPPING_INVESTMENT', 'd', '{\"activityCodes\":[\"T2091X\"]}', 0),"
                + " (9209112, 'T2091N2', 'OVERLAPPING_INVESTMENT', 'd', '{\"activityCodes\":[\"T2091X\"]}', 0)");
        jdbc.update("INSERT INTO activity_warn_refresh (id, activity_code, warn_type, repeat_is_delete, last_modified_time, deleted) VALUES"
                + " (9209113, 'T2091N1', 'OVERLAPPING_INVESTMENT', 0, NOW() - INTERVAL 1 MINUTE, 0),"
                + " (9209114, 'T2091N2', 'OVERLAPPING_INVESTMENT', 0, NOW() - INTERVAL 1 MINUTE, 0)");
        assertThat(call(post("/promotionGuideline/refreshWarnInfo"), null).get("data").asBoolean()).isTrue();
        List<String> mirrors = jdbc.queryForList("SELECT extra_json FROM activity_warn_info WHERE activity_code = 'T2091X'"
                + " AND warn_type = 'OVERLAPPING_INVESTMENT' AND deleted = 0", String.class);
        // Both overlaps are mirrored onto a single row for T2091X that names both activities, not
        // onto one row per activity.
        assertThat(mirrors).hasSize(1);
        assertThat(mirrors.get(0)).contains("T2091N1", "T2091N2");
    }

    @Test
    void warningListAndWarningByCode() throws Exception {
        assumeTrue(activityTables(), "the activity program's tables are not in this database");
        // The seeded warning has the type code ACTIVITY_NUMBER_LIMIT, and the page is expected to
        // show that code's display name.
        jdbc.update("INSERT INTO activity_warn_info (id, activity_id, activity_code, activity_item_code, warn_type, description, extra_json, deleted) VALUES"
                + " (9209103, 9209, 'T2091W', 'T2091W-1', 'ACTIVITY_NUMBER_LIMIT', '次数超过', '{}', 0)");
        // The page starts at 0 with size 10 and is filtered by the activity code, so only the
        // seeded row counts.
        JsonNode page = call(post("/promotionGuideline/getWarnInfo"), "{\"current\":0,\"pageSize\":10,\"activityCode\":\"T2091W\"}").get("data");
        assertThat(page.get("total").asInt()).isEqualTo(1);
        assertThat(page.at("/datas/0/warnTypeName").asText()).isEqualTo("活动次数");
        assertThat(page.at("/datas/0/describe").asText()).isEqualTo("次数超过");
        // The lookup by code returns the raw type code and the item code, not the display name.
        JsonNode byCode = call(post("/client/guideline/selectWarnInfoByCode").param("activityCode", "T2091W"), null).get("data");
        assertThat(byCode.at("/0/activityItemCode").asText()).isEqualTo("T2091W-1");
        assertThat(byCode.at("/0/warnType").asText()).isEqualTo("ACTIVITY_NUMBER_LIMIT");
    }
}
