/*
 * Integration tests for the three activity rule services. Each test walks one rule through save,
 * copy, delete and submit over HTTP, then checks a look-up endpoint. expireAndList is shared by
 * all three tests and needs a rule that is already submitted. It checks that an expired effective
 * rule reads as Invalidity in the list, and that a background job then stores that status.
 * Requests, the database handle and cleanup come from GuidelineTestSupport.
 */
package com.renrelin.sip.tpm.guideline;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** Display fee rules, display price rules and store closure rules: list with the expiry refresh, and their look-ups. */
class ActivityRuleJobTest extends GuidelineTestSupport {

    /**
     * Used only to delete the key that expireAndList is given before it lists, so a key left by an
     * earlier list call cannot hold back this refresh.
     */
    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    @Test
    void displayFeeRules() throws Exception {
        // The %s takes the cityList entries, so one body serves both the unknown-city save and the
        // two-city save.
        String rule = "{\"ruleName\":\"T2091陈列费\",\"remark\":\"r\",\"unitPrice\":100,\"startTime\":\"2091-01-01 00:00:00\","
                + "\"endTime\":\"2091-12-31 00:00:00\",\"cityList\":[%s]}";
        // a harmless mistake the code checks: a city the dictionary does not know
        assertThat(call(post("/activityDisplayFeeRule/save"), String.format(rule, "\"999999\"")).get("msg").asText()).contains("999999");
        // The saved rule comes back with its city names joined by semicolons, in the same order as
        // the codes sent.
        JsonNode saved = call(post("/activityDisplayFeeRule/save"), String.format(rule, "\"310100\",\"320100\"")).get("data");
        String id = saved.get("id").asText();
        assertThat(saved.get("cityNames").asText()).isEqualTo("上海市上海城区;江苏省南京市");
        // Copy answers with just the new id as data; the price rule copy answers with the whole
        // copied rule.
        String copy = call(post("/activityDisplayFeeRule/copy/" + id), null).get("data").asText();
        assertThat(call(post("/activityDisplayFeeRule/info/" + copy), null).at("/data/cityList").toString()).isEqualTo("[\"310100\",\"320100\"]");
        // The draft copy can be deleted. After submit, the original cannot: the message mentions
        // non-draft.
        assertThat(call(post("/activityDisplayFeeRule/delete/" + copy), null).get("data").asBoolean()).isTrue();
        assertThat(call(post("/activityDisplayFeeRule/submit/" + id), null).get("data").asBoolean()).isTrue();
        assertThat(call(post("/activityDisplayFeeRule/delete/" + id), null).get("msg").asText()).contains("非草稿");

        // The list query filters by one of the rule's cities and by status Invalidity, so the row
        // is found only if the list already reports the rule as expired.
        expireAndList("activity_display_fee_rule", id, "guideline:activityDisplayFeeRule:autoExpire:default",
                "/activityDisplayFeeRule/pageList", "{\"current\":0,\"pageSize\":50,\"cityCodeList\":[\"320100\"],\"status\":\"Invalidity\"}");
        assertThat(call(get("/activityDisplayFeeRule/dataSupport/cityList").param("name", "南京"), null).at("/data/0/code").asText()).isEqualTo("320100");
    }

    @Test
    void displayPriceRules() throws Exception {
        // One business unit and a single detail line: material KT, unit M2, price 12.5.
        String rule = "{\"ruleName\":\"T2091单价\",\"applyScope\":\"REGION\",\"businessZoneIdList\":[1],\"startTime\":\"2091-01-01 00:00:00\","
                + "\"endTime\":\"2091-12-31 00:00:00\",\"detailList\":[{\"materialCode\":\"KT\",\"unitCode\":\"M2\",\"unitPrice\":12.5}]}";
        String id = call(post("/activityDisplayPriceRule/save"), rule).at("/data/id").asText();
        // This copy returns the whole rule, detail lines included, so unitCode can be read
        // straight from it.
        JsonNode copy = call(post("/activityDisplayPriceRule/copy/" + id), null).get("data");
        assertThat(copy.at("/detailList/0/unitCode").asText()).isEqualTo("M2");
        assertThat(call(post("/activityDisplayPriceRule/delete/" + copy.get("id").asText()), null).get("data").asBoolean()).isTrue();
        // After the copy is deleted, no detail rows with deleted = 0 remain for it.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM activity_display_price_detail WHERE rule_id = ? AND deleted = 0",
                Integer.class, copy.get("id").asLong())).isZero();
        assertThat(call(post("/activityDisplayPriceRule/submit/" + id), null).get("data").asBoolean()).isTrue();
        // a harmless mistake the code checks: a second rule for the same scope, business unit and period while one is effective
        JsonNode other = call(post("/activityDisplayPriceRule/save"), rule.replace("T2091单价", "T2091单价B"));
        assertThat(other.get("msg").asText()).contains("生效中");

        expireAndList("activity_display_price_rule", id, "guideline:activityDisplayPriceRule:autoExpire:default",
                "/activityDisplayPriceRule/pageList", "{\"current\":0,\"pageSize\":50}");
        // Only success is checked, because the unit list's contents depend on the dictionary data.
        assertThat(call(get("/activityDisplayPriceRule/dataSupport/unitList"), null).get("success").asBoolean()).isTrue();
    }

    @Test
    void storeClosureRules() throws Exception {
        // The %s either appends a second detail line or is left empty, giving one body for the
        // duplicate save and the good save.
        String rule = "{\"ruleName\":\"T2091结案\",\"businessZoneIdList\":[1],\"startTime\":\"2091-01-01 00:00:00\",\"endTime\":\"2091-12-31 00:00:00\","
                + "\"detailList\":[{\"storeTypeCode\":\"HYP\",\"storeType\":\"大卖场\",\"annualSupportLimit\":1000}%s]}";
        // a harmless mistake the code checks: the same store type and limit twice
        assertThat(call(post("/activityStoreClosureRule/save"), String.format(rule, ",{\"storeTypeCode\":\"HYP\",\"storeType\":\"大卖场\",\"annualSupportLimit\":1000}"))
                .get("success").asBoolean()).isFalse();
        String id = call(post("/activityStoreClosureRule/save"), String.format(rule, "")).at("/data/id").asText();
        String copy = call(post("/activityStoreClosureRule/copy/" + id), null).at("/data/id").asText();
        assertThat(call(post("/activityStoreClosureRule/delete/" + copy), null).get("data").asBoolean()).isTrue();
        assertThat(call(post("/activityStoreClosureRule/submit/" + id), null).get("data").asBoolean()).isTrue();
        // The store type name sent with the detail is read back unchanged.
        assertThat(call(post("/activityStoreClosureRule/info/" + id), null).at("/data/detailList/0/storeType").asText()).isEqualTo("大卖场");

        // Unlike the other two rule types, the store closure key ends with the current minute. For
        // example, at 14:05 the suffix ends in 1405.
        String minute = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
        expireAndList("activity_store_closure_rule", id, "guideline:activityStoreClosureRule:autoExpire:default:" + minute,
                "/activityStoreClosureRule/pageList", "{\"current\":0,\"pageSize\":50}");
        assertThat(call(get("/activityStoreClosureRule/dataSupport/storeTypeList"), null).get("data").toString()).contains("HYP");

        // manual expiry of a second effective rule
        String second = call(post("/activityStoreClosureRule/save"), String.format(rule, "").replace("T2091结案", "T2091结案B")).at("/data/id").asText();
        call(post("/activityStoreClosureRule/submit/" + second), null);
        // Manual expiry of an effective rule answers true, and info then reads status Invalidity.
        assertThat(call(post("/activityStoreClosureRule/expire/" + second), null).get("data").asBoolean()).isTrue();
        assertThat(call(post("/activityStoreClosureRule/info/" + second), null).at("/data/status").asText()).isEqualTo("Invalidity");
    }

    /**
     * An effective rule whose end time has passed shows as invalid in the list at once, and the list's asynchronous
     * refresh stores it as invalid, stamped by the automatic-expiry user.
     */
    private void expireAndList(String table, String id, String lockKey, String url, String query) throws Exception {
        // Moves the start into the past and the end to one day ago, leaving the rule effective in
        // storage but past its end time.
        jdbc.update("UPDATE " + table + " SET start_time = '2020-01-01 00:00:00', end_time = NOW() - INTERVAL 1 DAY WHERE id = ?", Long.valueOf(id));
        redisTemplate.delete(lockKey);
        // The list call both reports the status and starts the background refresh that the loop
        // below waits for.
        JsonNode page = call(post(url), query).get("data");
        JsonNode row = null;
        // Scans the whole first page (up to 50 rows) for the rule; with no match, row stays null
        // and the next assertion fails.
        for (JsonNode r : page.get("datas")) {
            if (r.get("id").asText().equals(id)) {
                row = r;
            }
        }
        assertThat(row).isNotNull();
        assertThat(row.get("status").asText()).isEqualTo("Invalidity");
        String stored = null;
        // Polls up to 50 times, 100 ms apart, so the background write has about 5 seconds to
        // appear.
        for (int i = 0; i < 50 && !"自动失效".equals(stored); i++) {
            Thread.sleep(100);
            stored = jdbc.queryForObject("SELECT CONCAT(status, '/', last_modified_user_name) FROM " + table + " WHERE id = ?", String.class, Long.valueOf(id));
            // Turns the expected pair Invalidity/自动失效 into the loop's stop value; any other pair
            // keeps polling.
            stored = stored.equals("Invalidity/自动失效") ? "自动失效" : stored;
        }
        assertThat(stored).isEqualTo("自动失效");
        // The expire URL is derived from the list URL: for example,
        // /activityStoreClosureRule/pageList becomes /activityStoreClosureRule/expire/{id}. It is
        // refused because the rule is no longer effective.
        assertThat(call(post(url.replace("pageList", "expire/" + id)), null).get("msg").asText()).contains("生效");
    }
}
