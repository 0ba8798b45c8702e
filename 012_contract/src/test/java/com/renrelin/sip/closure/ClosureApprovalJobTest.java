/*
 * Drives closure approval end to end. Submitting starts a workflow, approval and rejection go
 * through /closure-wf, and asynchronous callbacks update statuses and call the mocked activity and
 * payment clients. Setup seeds three activity closures and one rebate closure, and clears the
 * Redis duplicate-submission keys first. The contract closure is seeded inside its own test.
 * Asynchronous effects are awaited with Mockito timeout verification or by polling the closure
 * status.
 */
package com.renrelin.sip.closure;

import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;
import com.renrelin.sip.tpm.payment.dto.PaymentBusinessDetailDTO;

import jakarta.annotation.Resource;

import java.io.ByteArrayInputStream;
import java.time.YearMonth;
import java.util.List;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.data.redis.core.RedisTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasItem;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * 结案审批（/closure-wf）：提交 -> 替身工作流 -> 待办、导出 -> 审批 -> RabbitMQ 回调（CLOSURE_ACTIVITY、CLOSURE_REBATE、CLOSURE_CONTRACT），撤回与驳回。
 * 同一单据 10 秒内只能启动一次流程（WorkflowUtil 防重复提交），所以每次提交用不同的单据，并在开始前清掉上一轮的标记。
 */
class ClosureApprovalJobTest extends ClosureJobTestSupport {

    /**
     * Used to delete the duplicate-submission keys before each test.
     */
    @Resource
    private RedisTemplate<String, String> redisTemplate;

    @BeforeEach
    void closures() {
        // 上一轮测试刚提交过的单据：去掉防重复提交的标记
        redisTemplate.delete(List.of("workflow:CLOSURE_ACTIVITY:88060", "workflow:CLOSURE_ACTIVITY:88080", "workflow:CLOSURE_ACTIVITY:88085",
                "workflow:CLOSURE_REBATE:88070", "workflow:CLOSURE_CONTRACT:88075"));
        // Three identical activity closures, one per submit: 88060 is approved, 88080 revoked and
        // 88085 rejected; item and split ids are the closure id plus 1 and plus 2.
        for (long id : new long[]{88060, 88080, 88085}) {
            closure(id, "activity", "Open", "JTW" + id, "JTACT6");
            activityItem(id + 1, id, "JTA6-001", "JTW" + id + "-1", "113", "100");
            split(id + 2, id, id + 1, "MONTH", 202601, "113", "100");
        }
        // Rebate closure; the test later reads accrual 88072, one past the item id 88071.
        closure(88070, "dt_rebate", "Open", "JTW2", "JTK1");
        contractItem(88071, 88070, "JTW2-001", 202601, "56.5", "50");
        ActivityClosureItemDetailVO detail = new ActivityClosureItemDetailVO();
        detail.setIsClose(false);
        when(activityClientApi.getActivityItemClosureDetail(any())).thenReturn(List.of(detail));
        // The activity callback and payment saves report success.
        when(activityClientApi.activityClosureCallback(anyList(), any())).thenReturn(true);
        when(paymentClientApi.savePaymentBusinessDetail(anyList())).thenReturn(true);
    }

    @Test
    void activityClosureIsApprovedThroughTheWorkflowCallback() throws Exception {
        // Submit returns a bare boolean, hence the root path $ rather than $.data.
        postAs(1, "/closure-wf/submit/88060", "").andExpect(jsonPath("$").value(true));
        assertThat(closureStatus(88060)).isEqualTo("Pending");
        // Submitting notifies the activity service with "apply".
        verify(activityClientApi).activityClosureCallback(anyList(), eq("apply"));
        postAs(1, "/closure-wf/approvalPage", "{\"current\":0,\"pageSize\":10,\"closureCode\":\"JTW88060\"}")
                .andExpect(jsonPath("$.datas[*].closureWithTaxAmount", hasItem(113.0)));
        byte[] xlsx = postAs(1, "/closure-wf/exportApprovalList", "{\"closureCode\":\"JTW88060\"}").andReturn().getResponse().getContentAsByteArray();
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(xlsx))) {
            assertThat(workbook.getSheet("活动结案").getRow(1).getCell(5).getNumericCellValue()).isEqualTo(113.0);
        }
        // A rejection without a remark is refused, which leaves 88060 pending for the approval
        // below.
        postAs(1, "/closure-wf/approvalIds", "{\"ids\":[88060],\"approvalResult\":\"Rejected\"}")
                .andExpect(jsonPath("$.msg").value("ERROR-审批意见不能为空"));

        postAs(1, "/closure-wf/approvalIds", "{\"ids\":[88060],\"approvalResult\":\"Approved\"}").andExpect(jsonPath("$").value(true));
        ArgumentCaptor<List<PaymentBusinessDetailDTO>> details = ArgumentCaptor.captor();
        // Payment details are saved asynchronously, so verification waits up to 30 seconds.
        verify(paymentClientApi, timeout(30000)).savePaymentBusinessDetail(details.capture());
        assertThat(details.getValue()).singleElement().satisfies(d -> {
            assertThat(d.getPaymentTaxAmount()).isEqualByComparingTo("113");
            assertThat(d.getChannelCode()).isEqualTo("MT01");
        });
        // Checked without a timeout because the payment save above was already awaited.
        verify(activityClientApi).activityClosureCallback(anyList(), eq("approved"));
        assertThat(closureStatus(88060)).isEqualTo("Approved");
        // Approval sets the split's financial month to the current month in yyyyMM form, built by
        // removing the dash from YearMonth.now().
        assertThat(jdbc.queryForObject("SELECT financial_month FROM closure_activity_split WHERE id = 88062", Integer.class))
                .isEqualTo(Integer.parseInt(YearMonth.now().toString().replace("-", "")));
    }

    @Test
    void submittedClosureIsRevokedOrRejected() throws Exception {
        postAs(1, "/closure-wf/submit/88080", "").andExpect(jsonPath("$").value(true));
        // Revoke is a GET that returns a wrapped result, so $.data is read here.
        getAs(1, "/closure-wf/revoke?id=88080").andExpect(jsonPath("$.data").value(true));
        assertThat(closureStatus(88080)).isEqualTo("Open");
        postAs(1, "/closure-wf/submit/88085", "").andExpect(jsonPath("$").value(true));
        // This rejection carries the remark that the earlier empty rejection lacked.
        postAs(1, "/closure-wf/approvalIds", "{\"ids\":[88085],\"approvalResult\":\"Rejected\",\"approvalRemark\":\"缺少执行照片\"}");
        // 撤回与驳回都通知活动服务释放结案金额
        verify(activityClientApi, timeout(30000).times(2)).activityClosureCallback(anyList(), eq("revoke"));
        assertThat(closureStatus(88085)).isEqualTo("Rejected");
    }

    /** 票扣核销的返利结案：提交时台账转为结案中，审批通过后生成费用池，台账与单据转为已结案。 */
    @Test
    void rebateClosureIsApprovedThroughTheWorkflowCallback() throws Exception {
        // Set by SQL before submitting, so the workflow sees the invoice-deduction method.
        jdbc.update("UPDATE closure_contract_item SET payment_method = 'AR Deduction on Invoice' WHERE id = 88071");
        postAs(1, "/closure-wf/submit/88070", "").andExpect(jsonPath("$").value(true));
        assertThat(accrualStatus(88072)).isEqualTo("Pending");
        postAs(1, "/closure-wf/approvalIds", "{\"ids\":[88070],\"approvalResult\":\"Approved\"}").andExpect(jsonPath("$").value(true));
        // The expense pool is verified on paymentClient, not on the paymentClientApi mock used in
        // the activity test.
        verify(paymentClient, timeout(30000)).saveExpensePool(anyList());
        // Polls up to 60 × 500 ms = 30 s for the asynchronous status change, matching the Mockito
        // timeouts.
        for (int i = 0; i < 60 && !"Approved".equals(closureStatus(88070)); i++) {
            Thread.sleep(500);
        }
        assertThat(closureStatus(88070)).isEqualTo("Approved");
        assertThat(accrualStatus(88072)).isEqualTo("Approved");
    }

    /** 现金核销的年度合同结案：审批通过后按拆分推送结算过账明细，台账与单据转为已结案。 */
    @Test
    void contractClosureIsApprovedThroughTheWorkflowCallback() throws Exception {
        // A contract closure also needs a split row and a contract_info row, which are inserted
        // below by SQL.
        closure(88075, "ka_contract", "Open", "JTW3", "JTK1");
        contractItem(88076, 88075, "JTW3-001", 202601, "56.5", "50");
        jdbc.update("INSERT INTO closure_contract_split (id, closure_id, closure_item_id, expense_month, financial_month, closure_with_tax_amount,"
                + " tax_rate, closure_without_tax_amount, deleted) VALUES (88078, 88075, 88076, 202601, 202601, 56.5, 0.13, 50, 0)");
        // contract_info supplies the contract name that must appear on the payment detail.
        jdbc.update("INSERT INTO contract_info (id, kac_code, kac_name, kac_type, hierarchy_code, is_calculate, deleted)"
                + " VALUES (88079, 'JTK1', '测试年度合同', 'ka_contract', '[\"H1110\"]', 1, 0)");
        postAs(1, "/closure-wf/submit/88075", "").andExpect(jsonPath("$").value(true));
        assertThat(accrualStatus(88077)).isEqualTo("Pending");
        postAs(1, "/closure-wf/approvalIds", "{\"ids\":[88075],\"approvalResult\":\"Approved\"}").andExpect(jsonPath("$").value(true));
        ArgumentCaptor<List<PaymentBusinessDetailDTO>> details = ArgumentCaptor.captor();
        // Payment details for a contract closure are verified on paymentClient, while the activity
        // closure test verified them on paymentClientApi.
        verify(paymentClient, timeout(30000)).savePaymentBusinessDetail(details.capture());
        assertThat(details.getValue()).singleElement().satisfies(d -> {
            assertThat(d.getKacName()).isEqualTo("测试年度合同");
            assertThat(d.getPaymentTaxAmount()).isEqualByComparingTo("56.5");
            // The fiscal month matches the split's financial month of 202601.
            assertThat(d.getFiscalYearMonth()).isEqualTo("202601");
        });
        for (int i = 0; i < 60 && !"Approved".equals(closureStatus(88075)); i++) {
            Thread.sleep(500);
        }
        // Both statuses are joined so a failure shows them together.
        assertThat(closureStatus(88075) + "/" + accrualStatus(88077)).isEqualTo("Approved/Approved");
    }
}
