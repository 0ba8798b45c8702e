/*
 * Shared base for the closure tests. It gives subclasses MockMvc and JdbcTemplate, helpers that
 * send requests carrying the user headers, and insert helpers for closure headers, items, splits
 * and accruals with fixed customer, hierarchy, payment and tax values. The cleanup removes rows by
 * the JT code prefix and by the id band 88000 to 88999, so subclasses keep their ids and codes
 * inside these. A subclass inserts its rows in setup, calls the endpoints, and reads status
 * columns back through closureStatus and accrualStatus.
 */
package com.renrelin.sip.closure;

import com.renrelin.sip.contract.ContractApplication;
import com.renrelin.sip.tpm.activity.feign.api.ActivityClientApi;
import com.renrelin.sip.tpm.activity.feign.client.ActivityClient;
import com.renrelin.sip.tpm.payment.feign.api.PaymentClientApi;
import com.renrelin.sip.tpm.payment.feign.client.PaymentClient;
import com.renrelin.stubs.server.StandInServer;

import jakarta.annotation.Resource;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.bean.override.mockito.MockitoBean;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * 结案作业测试的公共部分：合同服务（含结案）的整套配置，经网关请求头调用，用 MariaDB、Redis、RabbitMQ 与替身服务器。
 * 同一 JVM 的测试共用这一套配置（一个上下文），以免两套工作流监听争抢 RabbitMQ 回调。活动、核销服务是本项目另外的程序，以 mock 代替。
 * 测试数据的结案单号或原单号以 JT 开头，每个测试前后清除。
 */
@SpringBootTest(classes = ContractApplication.class, properties = {
        "workflow.queue.instance=contract.queue.instance", "workflow.queue.node=contract.queue.node", "workflow.queue.task=contract.queue.task"})
@AutoConfigureMockMvc
@ExtendWith(StandInServer.class)
public abstract class ClosureJobTestSupport {

    @Resource
    protected MockMvc mockMvc;
    @Resource
    protected JdbcTemplate jdbc;
    // Each of these fields replaces its bean in the context with a Mockito mock, which returns
    // defaults until a test stubs it.
    @MockitoBean
    protected ActivityClientApi activityClientApi;
    @MockitoBean
    protected ActivityClient activityClient;
    @MockitoBean
    protected PaymentClientApi paymentClientApi;
    @MockitoBean
    protected PaymentClient paymentClient;

    // Runs both before and after each test, so rows left by an aborted earlier run are removed as
    // well.
    @BeforeEach
    @AfterEach
    void cleanTestData() {
        // This is SQL text, not a result: it is spliced into each delete below, so it only finds
        // parents while closure_info still holds them.
        String ids = "(SELECT id FROM closure_info WHERE closure_code LIKE 'JT%' OR original_business_code LIKE 'JT%')";
        // Child tables are emptied before closure_info. The id band also catches child rows whose
        // parent is already gone.
        for (String table : new String[]{"closure_activity_split", "closure_activity_item", "closure_contract_split", "closure_contract_item"}) {
            jdbc.update("DELETE FROM " + table + " WHERE closure_id IN " + ids + " OR id BETWEEN 88000 AND 88999");
        }
        jdbc.update("DELETE FROM closure_info WHERE closure_code LIKE 'JT%' OR original_business_code LIKE 'JT%'");
        // Accrual rows made by contractItem carry kac code JTK1.
        jdbc.update("DELETE FROM contract_accrual WHERE kac_code = 'JTK1'");
        jdbc.update("DELETE FROM contract_info WHERE kac_code = 'JTK1'");
    }

    // Sends the JSON body as the given user; an empty string sends an empty body for endpoints
    // driven by query parameters.
    protected ResultActions postAs(long userId, String url, String json) throws Exception {
        return mockMvc.perform(user(MockMvcRequestBuilders.post(url), userId).contentType(MediaType.APPLICATION_JSON).content(json));
    }

    protected ResultActions getAs(long userId, String url) throws Exception {
        return mockMvc.perform(user(MockMvcRequestBuilders.get(url), userId));
    }

    // Adds the user id header, a user name of "user" plus the id (user 4 becomes user4) and
    // business zone 1 to any request builder.
    protected static MockHttpServletRequestBuilder user(MockHttpServletRequestBuilder request, long userId) {
        return request.header("req.userId", userId).header("req.userName", "user" + userId).header("req.businessZoneId", 1);
    }

    /** 结案单（业务单元 1，现金，13%）。 */
    protected void closure(long id, String type, String status, String code, String originalCode) {
        // Applicant and creator are user 1, tenant 1, zone bitmap 2 and not deleted; the original
        // business name is the original code plus 名称.
        jdbc.update("INSERT INTO closure_info (id, closure_type, closure_code, original_business_code, original_business_name, status,"
                        + " apply_user_id, apply_user_name, apply_time, payment_method, payment_method_name, tax_rate, is_special_approval,"
                        + " created_user_id, created_user_name, created_time, tenant_id, business_zone_bitmap, deleted)"
                        + " VALUES (?, ?, ?, ?, ?, ?, 1, 'user1', NOW(), 'Cash', '现金', 0.13, 0, 1, 'user1', NOW(), 1, 2, 0)",
                id, type, code, originalCode, originalCode + "名称", status);
    }

    /** 活动结案明细（S10001，E111，现金，13%）。 */
    protected void activityItem(long id, long closureId, String activityItemCode, String rowNum, String withTax, String withoutTax) {
        // Row number '1', channel MT01 in the JSON snapshot and is_final 0 are fixed. Amounts are
        // parsed from strings so they keep their exact scale.
        jdbc.update("INSERT INTO closure_activity_item (id, closure_id, closure_row_num, activity_item_code, activity_item_row_num,"
                        + " activity_item_json, sold_to_code, sold_to_name, hierarchy_code, expense_type_code, expense_type_name, payment_method,"
                        + " tax_rate, closure_with_tax_amount, closure_without_tax_amount, is_final, tenant_id, business_zone_bitmap, deleted)"
                        + " VALUES (?, ?, ?, ?, '1', '{\"channelCode\":\"MT01\"}', 'S10001', '上海鑫源商贸有限公司', 'H1110', 'E111',"
                        + " '堆头陈列费', 'Cash', 0.13, ?, ?, 0, 1, 2, 0)",
                id, closureId, rowNum, activityItemCode, new BigDecimal(withTax), new BigDecimal(withoutTax));
    }

    /** 合同/返利结案明细（S10001，E211，条款 JTT1，现金，13%），计提快照记财务月 month。 */
    protected void contractItem(long id, long closureId, String itemCode, int month, String withTax, String withoutTax) {
        // The accrual snapshot names kac JTK1 and uses month as both the financial month and the
        // one-entry expense month list. The with-tax amount fills both system_calculate_amount and
        // closure_with_tax_amount.
        jdbc.update("INSERT INTO closure_contract_item (id, closure_id, closure_item_code, contract_accrual_json, contract_term_code, customer_code,"
                        + " hierarchy_code, expense_type_code, payment_method, `year_month`, system_calculate_amount, closure_with_tax_amount, tax_rate,"
                        + " closure_without_tax_amount, is_final, tenant_id, business_zone_bitmap, deleted)"
                        + " VALUES (?, ?, ?, ?, 'JTT1', 'S10001', 'H1110', 'E211', 'Cash', ?, ?, ?, 0.13, ?, 0, 1, 2, 0)",
                id, closureId, itemCode, "{\"kacCode\":\"JTK1\",\"financialMonth\":" + month + ",\"expenseMonthList\":\"" + month + "\"}",
                month, new BigDecimal(withTax), new BigDecimal(withTax), new BigDecimal(withoutTax));
        // Adds the matching accrual in status Open with an id one above the item's, so item 88011
        // gives accrual 88012; its financial and payment months both equal month.
        jdbc.update("INSERT INTO contract_accrual (id, kac_code, contract_term_code, expense_type_code, sold_to_code, financial_month,"
                + " payment_month, closure_status, deleted) VALUES (?, 'JTK1', 'JTT1', 'E211', 'S10001', ?, ?, 'Open', 0)", id + 1, month, month);
    }

    /** 活动结案拆分：MONTH 或 MATERIAL。 */
    protected void split(long id, long closureId, long itemId, String splitType, int month, String withTax, String withoutTax) {
        // Split type and expense month come from the caller; expense type E111 and customer S10001
        // match activityItem.
        jdbc.update("INSERT INTO closure_activity_split (id, closure_id, closure_item_id, expense_type_code, sold_to_code, split_type,"
                        + " expense_month, closure_with_tax_amount, closure_without_tax_amount, tenant_id, business_zone_bitmap, deleted)"
                        + " VALUES (?, ?, ?, 'E111', 'S10001', ?, ?, ?, ?, 1, 2, 0)",
                id, closureId, itemId, splitType, month, new BigDecimal(withTax), new BigDecimal(withoutTax));
    }

    // queryForObject throws when no row has this id, so call it only for rows the test created.
    protected String closureStatus(long id) {
        return jdbc.queryForObject("SELECT status FROM closure_info WHERE id = ?", String.class, id);
    }

    // Like closureStatus, this needs exactly one contract_accrual row for the id.
    protected String accrualStatus(long id) {
        return jdbc.queryForObject("SELECT closure_status FROM contract_accrual WHERE id = ?", String.class, id);
    }
}
