/*
 * Integration tests for saving, listing, reading, attaching files to and deleting contracts
 * through the `/contract` endpoints. Rejected saves are checked by the error text in the
 * response's `msg` field, and the stored state by direct JDBC queries.
 */
package com.renrelin.sip.contract;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/** 合同（/contract）：保存、列表、详情、按合同编码查询、附件、删除。 */
class ContractInfoJobTest extends ContractJobTestSupport {

    /**
     * The end date is moved past the contract's own end, so the save fails with a validation
     * message and stores nothing.
     */
    @Test
    void contractIsSavedListedReadAndDeleted() throws Exception {
        // a harmless mistake: the term runs past the contract's end
        JsonNode wrong = post("/contract/save", CONTRACT.formatted("Info", "ka_contract", "S10002", "E211", "contract_percentage", "2", "")
                .replace("\"effectiveEndTime\":\"2026-12-31\"", "\"effectiveEndTime\":\"2027-03-31\""));
        assertThat(wrong.path("msg").asText()).contains("合同开始时间结束时间不能小于合同条款开始时间");
        // one customer chosen twice, itself and through its group (S10002's group holds S10004)
        JsonNode twice = post("/contract/save", CONTRACT.formatted("Info", "dt_rebate", "S10004", "E211", "contract_percentage", "2", "")
                .replace("[{\"code\":\"S10004\"", "[{\"code\":\"S10002\",\"type\":\"customer_group\"},{\"code\":\"S10004\""));
        assertThat(twice.path("msg").asText()).contains("已经存在重复的客户");

        JsonNode info = kaContract("Info");
        long id = info.path("id").asLong();
        String kacCode = info.path("kacCode").asText();
        assertThat(info.path("status").asText()).isEqualTo("Open");
        // The new contract starts in status Open, and its hierarchy comes from its customer.
        assertThat(info.path("hierarchyCode").get(0).asText()).isEqualTo("H1000");

        JsonNode page = ok(post("/contract/pageList", "{\"current\":0,\"pageSize\":100,\"kacType\":\"ka_contract\"}"));
        assertThat(page.path("datas").findValuesAsText("kacCode")).contains(kacCode);

        JsonNode detail = ok(get("/contract/" + id));
        assertThat(detail.path("contractInfo").path("kacName").asText()).isEqualTo("CJTInfo");
        // Term codes are the kac code plus a three-digit sequence, so the first one ends in -001.
        assertThat(detail.path("contractTerms").get(0).path("termsCode").asText()).isEqualTo(kacCode + "-001");
        assertThat(ok(get("/contract/queryByKacCode/" + kacCode)).path("contractInfo").path("id").asLong()).isEqualTo(id);

        // Adds F1 and F2, then removes F1, so the stored JSON array keeps only F2.
        assertThat(ok(post("/contract/add/attachmentFile", "{\"id\":" + id + ",\"attachmentFileId\":\"F1\"}")).asBoolean()).isTrue();
        assertThat(ok(post("/contract/add/attachmentFile", "{\"id\":" + id + ",\"attachmentFileId\":\"F2\"}")).asBoolean()).isTrue();
        assertThat(ok(post("/contract/delete/attachmentFile", "{\"id\":" + id + ",\"attachmentFileId\":\"F1\"}")).asBoolean()).isTrue();
        assertThat(jdbc.queryForObject("SELECT attachment_file_ids FROM contract_info WHERE id = ?", String.class, id)).isEqualTo("[\"F2\"]");

        // After deletion the detail endpoint no longer finds the id and answers with an error
        // message.
        assertThat(post("/contract/delete/" + id, null).asBoolean()).isTrue();
        assertThat(get("/contract/" + id).path("msg").asText()).contains("请选择正确的业务主键");
    }

    /** 坎级规则没有排序值时：合同照样保存，详情里该规则排在最后。 */
    @Test
    void layerRuleWithoutSortIsSavedAndRead() throws Exception {
        // Rule A has no sort value and rule B has sort 1.
        JsonNode info = contract("Layer", "ka_contract", "S10002", "E211", "contract_percentage", "2",
                "\"isLayer\":\"Y\",\"layerSettings\":{\"isDownGrade\":\"N\",\"isManualConfirm\":\"N\",\"layerRules\":["
                        + "{\"layer\":\"A\",\"rebatePercent\":2},{\"layer\":\"B\",\"sort\":1,\"rebatePercent\":3}]},");
        JsonNode rules = ok(get("/contract/" + info.path("id").asLong())).path("contractTerms").get(0).path("layerSettings").path("layerRules");
        // In the detail, the rule with a sort value comes first and the one without comes last.
        assertThat(rules.findValuesAsText("layer")).containsExactly("B", "A");
    }
}
