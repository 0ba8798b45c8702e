/*
 * Base class for the guideline integration tests. It starts the whole application behind MockMvc
 * and answers the activity service's Feign calls with a Mockito bean before each test. After each
 * test it deletes every T2091 policy, rule and warning row, children before parents. call and raw
 * send a request with the gateway's user headers: call parses the answer as JSON, while raw keeps
 * the bytes for spreadsheets. tableExists and activityTables report whether tables exist in the
 * connected database.
 */
package com.renrelin.sip.tpm.guideline;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.feign.client.ActivityClient;
import com.renrelin.stubs.server.StandInServer;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.bean.override.mockito.MockitoBean;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.when;

/**
 * The guideline program's jobs through its own wiring (controllers, services, mapper XML) against MariaDB, Redis and
 * the stand-in server. The activity program (Feign name activity) is replaced by a Mockito bean. Test data is named
 * T2091* and lies in the year 2091; each test removes it.
 */
@ExtendWith(StandInServer.class)
@SpringBootTest(classes = GuidelineApplication.class)
@AutoConfigureMockMvc
abstract class GuidelineTestSupport {

    @Autowired
    protected MockMvc mockMvc;
    @Autowired
    protected JdbcTemplate jdbc;
    /**
     * Replaces the Feign client in the context, so no request reaches the real activity service.
     */
    @MockitoBean
    protected ActivityClient activityClient;

    /**
     * A separate ObjectMapper used only to read response bodies into JsonNode.
     */
    protected final ObjectMapper json = new ObjectMapper();

    @BeforeEach
    void activityProgram() {
        // The financial period comes back as a successful result with null data.
        when(activityClient.getFinancialPeriodInfo()).thenReturn(Result.ofSuccess(null));
        // Any arguments give a successful empty list.
        when(activityClient.selectActivityNumber(any(), any(), any())).thenReturn(Result.ofSuccess(new java.util.ArrayList<>()));
    }

    @AfterEach
    void clean() {
        // Subquery text selecting all T2091 policy ids; it is reused by the deletes below.
        String guidelines = "(SELECT id FROM promotion_guideline WHERE guideline_name LIKE 'T2091%')";
        String details = "(SELECT id FROM promotion_guideline_detail WHERE guideline_id IN " + guidelines + ")";
        // Detail dimension rows go first: each of the four tables
        // promotion_guideline_detail_<child> is cleared through the detail ids that still exist.
        for (String child : List.of("channel", "expense_type", "material", "mechanism")) {
            jdbc.update("DELETE FROM promotion_guideline_detail_" + child + " WHERE guideline_detail_id IN " + details);
        }
        // Detail, display and hierarchy rows are removed by guideline id before the policies
        // themselves, while the subquery can still find those ids.
        for (String table : List.of("promotion_guideline_detail", "promotion_guideline_detail_display", "promotion_guideline_hierarchy")) {
            jdbc.update("DELETE FROM " + table + " WHERE guideline_id IN " + guidelines);
        }
        jdbc.update("DELETE FROM promotion_guideline WHERE guideline_name LIKE 'T2091%'");
        for (String rule : List.of("activity_display_fee", "activity_display_price", "activity_store_closure")) {
            // The display fee rule's child table is the city table; the other two use
            // <rule>_detail, for example activity_store_closure_detail.
            String detail = rule.equals("activity_display_fee") ? "activity_display_fee_city" : rule + "_detail";
            // Child rows go first, because their subquery finds rule ids only while the rules
            // still exist.
            jdbc.update("DELETE FROM " + detail + " WHERE rule_id IN (SELECT id FROM " + rule + "_rule WHERE rule_name LIKE 'T2091%')");
            jdbc.update("DELETE FROM " + rule + "_rule WHERE rule_name LIKE 'T2091%'");
        }
        // Warning rows are matched by activity code, not by policy name.
        jdbc.update("DELETE FROM activity_warn_info WHERE activity_code LIKE 'T2091%'");
        jdbc.update("DELETE FROM activity_warn_refresh WHERE activity_code LIKE 'T2091%'");
    }

    /** The request as the gateway sends it (user headers); the answer's Result as JSON. */
    protected JsonNode call(MockHttpServletRequestBuilder request, String body) throws Exception {
        return json.readTree(new String(raw(request, body), StandardCharsets.UTF_8));
    }

    protected byte[] raw(MockHttpServletRequestBuilder request, String body) throws Exception {
        // Every request carries user 1, user name test and business unit 1.
        request.header("req.userId", "1").header("req.userName", "test").header("req.businessZoneId", "1");
        // A JSON body and content type are set only when a body is given; path-only endpoints are
        // called with null.
        if (body != null) {
            request.contentType(MediaType.APPLICATION_JSON).content(body);
        }
        // The body is returned whatever the HTTP status, so tests read failures from the success
        // and msg fields.
        return mockMvc.perform(request).andReturn().getResponse().getContentAsByteArray();
    }

    protected boolean tableExists(String table) {
        // Any row returned means a matching table exists.
        return !jdbc.queryForList("SHOW TABLES LIKE '" + table + "'").isEmpty();
    }

    /** The warning list reads the activity program's tables (activity_info, activity_item, project_info). */
    protected boolean activityTables() {
        // All three activity tables must be present.
        return tableExists("activity_info") && tableExists("activity_item") && tableExists("project_info");
    }
}
