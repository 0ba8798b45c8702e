/*
 * Integration tests for the contract approval workflow: submit, approve or reject, revoke,
 * version, roll back and terminate. `submitted` has to run before any decision, because it waits
 * for the Pending status. Decisions go through `decide`, and status changes are awaited because
 * the callbacks update them asynchronously.
 */
package com.renrelin.sip.contract;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.jupiter.api.Test;

/** 合同审批（/contract-wf）：提交、审批状态与审批页、批量审批与 RabbitMQ 回调（CONTRACT、REBATE、CONTRACT_TERMINATED），撤回、版本、回退、终止。 */
class ContractWorkflowJobTest extends ContractJobTestSupport {

    /**
     * Submits the contract and blocks until its status is Pending, so that later decisions find it
     * awaiting approval.
     */
    private long submitted(JsonNode contract) throws Exception {
        long id = contract.path("id").asLong();
        assertThat(post("/contract-wf/submit/" + id, null).asBoolean()).isTrue();
        waitForStatus("contract_info", id, "Pending");
        return id;
    }

    @Test
    void contractIsApprovedAndRebateRejected() throws Exception {
        JsonNode ka = kaContract("Wf1");
        long id = submitted(ka);
        // the approval page's status filter, without "suspended"
        assertThat(post("/contract-wf/getApprovalStatus", null).findValuesAsText("code")).containsExactly("all", "todo", "completed", "rejected");
        JsonNode page = post("/contract-wf/approvalPage", "{\"current\":0,\"pageSize\":10,\"status\":\"todo\",\"kacType\":\"ka_contract\",\"keyword\":\""
                + ka.path("kacCode").asText() + "\"}");
        assertThat(page.path("datas").findValuesAsText("kacCode")).containsExactly(ka.path("kacCode").asText());
        // a harmless mistake: rejecting without an opinion
        assertThat(decide("CONTRACT", id, "Rejected", null).path("msg").asText()).contains("审批意见不能为空");
        assertThat(decide("CONTRACT", id, "Approved", "同意").asBoolean()).isTrue();
        waitForStatus("contract_info", id, "Approved");
        // Approval also flags the contract for calculation.
        assertThat(jdbc.queryForObject("SELECT is_calculate FROM contract_info WHERE id = ?", Integer.class, id)).isEqualTo(1);

        long rebate = submitted(contract("Wf2", "dt_rebate", "S10001", "E211", "contract_percentage", "3", ""));
        // A rebate contract is decided under the REBATE type, not CONTRACT.
        assertThat(decide("REBATE", rebate, "Rejected", "目标不合理").asBoolean()).isTrue();
        waitForStatus("contract_info", rebate, "Rejected");
    }

    /** 返利合同批准后又改条款并批准：差异补提计算前，同一条款的条款变更只记一次。 */
    @Test
    void changedRebateTermIsNotedOnceUntilCalculated() throws Exception {
        JsonNode dt = contract("Wf8", "dt_rebate", "S10001", "E211", "contract_percentage", "3", "");
        // Counts only live TERM_CHANGE gaps of this contract. The test expects exactly one of
        // them.
        String gaps = "SELECT COUNT(*) FROM contract_calculation_gap WHERE business_code = ? AND change_type = 'TERM_CHANGE' AND deleted = 0";
        String kacCode = dt.path("kacCode").asText();
        long id = submitted(dt);
        assertThat(decide("REBATE", id, "Approved", "同意").asBoolean()).isTrue();
        waitForCount(1, gaps, kacCode); // the new term
        ObjectNode detail = (ObjectNode) ok(get("/contract/" + id));
        detail.put("operationType", "update");
        ((ObjectNode) detail.path("contractTerms").get(0)).put("directSupply", 4);
        // Saving with operationType "update" creates a new version with its own id, which is then
        // submitted and approved.
        long second = submitted(post("/contract/save", detail.toString()).path("contractInfo"));
        assertThat(decide("REBATE", second, "Approved", "同意").asBoolean()).isTrue();
        waitForStatus("contract_info", second, "Approved");
        // Polls for up to 15 × 200 ms, or 3 seconds, for a second gap row to appear. It stops
        // early if one does.
        for (int i = 0; i < 15 && jdbc.queryForObject(gaps, Integer.class, kacCode) < 2; i++) {
            Thread.sleep(200); // the callback writes the gap rows after the status
        }
        assertThat(jdbc.queryForObject(gaps, Integer.class, kacCode)).isEqualTo(1);
    }

    @Test
    void submittedContractIsRevoked() throws Exception {
        long id = submitted(kaContract("Wf3"));
        assertThat(post("/contract-wf/revoke/" + id, null).asBoolean()).isTrue();
        // Revoking is synchronous: the status is back to Open without any waiting.
        assertThat(status("contract_info", id)).isEqualTo("Open");
    }

    @Test
    void changedContractGetsVersionsAndRollsBack() throws Exception {
        JsonNode ka = kaContract("Wf4");
        long id = ka.path("id").asLong();
        approved(ka);
        JsonNode detail = ok(get("/contract/" + id));
        ((com.fasterxml.jackson.databind.node.ObjectNode) detail).put("operationType", "update");
        ((com.fasterxml.jackson.databind.node.ObjectNode) detail.path("contractInfo")).put("kacName", "CJTWf4-2");
        // An update save of an approved contract creates a second row instead of changing the
        // first one.
        long second = post("/contract/save", detail.toString()).path("contractInfo").path("id").asLong();
        assertThat(second).isNotEqualTo(id);
        assertThat(status("contract_info", second)).isEqualTo("ReOpen");
        JsonNode versions = post("/contract-wf/versionList/" + second, null);
        // Versions are listed newest first.
        assertThat(versions.findValuesAsText("versionName")).containsExactly("V2", "V1");

        assertThat(post("/contract-wf/rollback/" + second, null).asBoolean()).isTrue();
        assertThat(status("contract_info", second)).isEqualTo("Rollback");
        // Rolling back the second version re-enables the first one.
        assertThat(jdbc.queryForObject("SELECT is_enable FROM contract_info WHERE id = ?", Integer.class, id)).isEqualTo(1);
    }

    @Test
    void approvedContractIsTerminated() throws Exception {
        JsonNode ka = kaContract("Wf5");
        long id = ka.path("id").asLong();
        // a harmless mistake: only an approved contract can be terminated
        assertThat(post("/contract-wf/termination", "{\"id\":" + id + ",\"terminationRemark\":\"停止合作\"}").path("msg").asText())
                .contains("当前状态不允许终止");
        approved(ka);
        assertThat(post("/contract-wf/termination", "{\"id\":" + id + ",\"terminationRemark\":\"停止合作\"}").asBoolean()).isTrue();
        // Termination creates version 2 of the contract, which goes through approval on its own.
        long terminated = jdbc.queryForObject("SELECT id FROM contract_info WHERE kac_code = ? AND version = 2", Long.class, ka.path("kacCode").asText());
        waitForStatus("contract_info", terminated, "Pending");
        assertThat(decide("CONTRACT_TERMINATED", terminated, "Approved", "同意").asBoolean()).isTrue();
        waitForStatus("contract_info", terminated, "Terminated");

        JsonNode dt = contract("Wf6", "dt_rebate", "S10001", "E211", "contract_percentage", "3", "");
        approved(dt);
        assertThat(post("/contract-wf/termination", "{\"id\":" + dt.path("id").asLong() + ",\"terminationRemark\":\"停止\"}").asBoolean()).isTrue();
        long rebate = jdbc.queryForObject("SELECT id FROM contract_info WHERE kac_code = ? AND version = 2", Long.class, dt.path("kacCode").asText());
        waitForStatus("contract_info", rebate, "Pending");
        // A rebate contract's termination is decided under REBATE_TERMINATED, and rejecting it
        // leaves that version Rejected.
        assertThat(decide("REBATE_TERMINATED", rebate, "Rejected", "继续合作").asBoolean()).isTrue();
        waitForStatus("contract_info", rebate, "Rejected");
    }

    /** 已有附件的合同终止时不带新附件：终止版本保留原附件。 */
    @Test
    void approvedContractWithAttachmentsIsTerminatedWithoutNewFiles() throws Exception {
        JsonNode ka = kaContract("Wf7");
        approved(ka);
        // Sets the attachments directly in the table, so no attachment call is involved.
        jdbc.update("UPDATE contract_info SET attachment_file_ids = '[\"F1\"]' WHERE id = ?", ka.path("id").asLong());
        assertThat(post("/contract-wf/termination", "{\"id\":" + ka.path("id").asLong() + ",\"terminationRemark\":\"停止合作\"}").asBoolean()).isTrue();
        long terminated = jdbc.queryForObject("SELECT id FROM contract_info WHERE kac_code = ? AND version = 2", Long.class, ka.path("kacCode").asText());
        waitForStatus("contract_info", terminated, "Pending");
        // The termination version copies the original attachment list because the request brought
        // none.
        assertThat(jdbc.queryForObject("SELECT attachment_file_ids FROM contract_info WHERE id = ?", String.class, terminated)).isEqualTo("[\"F1\"]");
    }
}
