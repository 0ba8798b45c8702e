/*
 * Tests the rebate configuration endpoints and contract lookups. Five configuration tables and the
 * rebate indicator go through a shared cycle of saveOrUpdate, pageList, detail, isEnable and
 * delete; the change log skips isEnable. Separate tests cover rebate indicators: a duplicate code,
 * an edit by id that changes the code, and deletion without mappings. The last test saves a
 * two-term KA contract and queries the dataSupport, client and online-contract endpoints.
 */
package com.renrelin.sip.contract;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** 返利配置（六张配置表、返利指标）与合同查询（/contract/dataSupport、/contract/client、/online-contract）。 */
class RebateSettingsJobTest extends ContractJobTestSupport {

    /**
     * These fragments are joined into JSON bodies. POLICY and SERIES have no trailing comma while
     * FUND and BASE do, so callers add commas between them to match.
     */
    private static final String POLICY = "\"contractPolicyCode\":\"CP1\",\"contractPolicyName\":\"合同政策\"";
    private static final String SERIES = "\"materialSeriesCode\":\"B01\",\"materialSeriesName\":\"食代说\"";
    private static final String FUND = "\"fundProjectCode\":\"F1\",\"fundProjectName\":\"返利基金\",";
    private static final String BASE = "\"year\":2026,\"companyCode\":\"1000\",\"companyName\":\"食代说\",\"status\":\"ENABLED\",\"remark\":\"CJT\",";

    /**
     * Sends name/value pairs as form parameters, not JSON, for the endpoints that take id and
     * status that way.
     */
    private JsonNode param(String path, String... params) throws Exception {
        var request = MockMvcRequestBuilders.post(path);
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return objectMapper.readTree(call(request));
    }

    @Test
    void configurationTablesAreMaintained() throws Exception {
        // These configuration rows are marked only by remark CJT or code CJTI1, so they are
        // cleared here rather than by the base cleanup.
        jdbc.update("DELETE FROM rebate_indicators WHERE rebate_indicators_code = 'CJTI1'");
        for (String table : new String[]{"pool_mapping", "fund_policy_mapping", "policy_material_series_mapping", "indicator", "indicator_detail"}) {
            jdbc.update("DELETE FROM rebate_" + table + " WHERE remark = 'CJT'");
        }
        jdbc.update("DELETE FROM rebate_indicator_change_log WHERE change_remark = 'CJT'");
        // The indicator is saved first because the detail and change-log bodies need its id.
        long indicator = ok(post("/rebateIndicator/saveOrUpdate", "{" + BASE + "\"soldToCode\":\"S10001\",\"soldToLocalName\":\"上海鑫源\",\"rebateTypeCode\":\"E211\",\"rebateTypeName\":\"年度返利\"}")).path("id").asLong();
        // Each entry holds an endpoint prefix and a save body. The null body for rebateIndicator
        // reuses the indicator saved above. It comes last so it is deleted after the detail and
        // log rows that point to it.
        String[][] tables = {
                {"rebatePoolMapping", "{" + BASE + "\"rebateTypeCode\":\"E211\",\"rebateTypeName\":\"年度返利\",\"policyCategoryCode\":\"P1\",\"policyCategoryName\":\"政策\"," + POLICY + "," + SERIES + "}"},
                {"rebateFundPolicyMapping", "{" + BASE + FUND + POLICY + "}"},
                {"rebatePolicyMaterialSeriesMapping", "{" + BASE + POLICY + "," + SERIES + "}"},
                {"rebateIndicatorDetail", "{\"indicatorId\":" + indicator + "," + FUND + "\"baseRebateRate\":2,\"status\":\"ENABLED\",\"remark\":\"CJT\"}"},
                {"rebateIndicatorChangeLog", "{\"indicatorId\":" + indicator + ",\"versionNo\":1,\"changeType\":\"CREATE\",\"changeRemark\":\"CJT\"}"},
                {"rebateIndicator", null}};
        for (String[] table : tables) {
            long id = table[1] == null ? indicator : ok(post("/" + table[0] + "/saveOrUpdate", table[1])).path("id").asLong();
            assertThat(ok(post("/" + table[0] + "/pageList", "{\"current\":0,\"pageSize\":500}")).path("datas").findValuesAsText("id")).contains(String.valueOf(id));
            assertThat(ok(get("/" + table[0] + "/detail?id=" + id)).path("id").asLong()).isEqualTo(id);
            // The change log has no isEnable call, so it is only listed, read and deleted.
            if (!table[0].equals("rebateIndicatorChangeLog")) {
                assertThat(ok(param("/" + table[0] + "/isEnable", "status", "DISABLED", "id", String.valueOf(id))).asBoolean()).isTrue();
            }
            assertThat(ok(param("/" + table[0] + "/delete", "id", String.valueOf(id))).asBoolean()).as(table[0]).isTrue();
        }

        String indicators = "{\"rebateIndicatorsCode\":\"CJTI1\",\"rebateIndicatorsName\":\"CJT达成率\",\"rebateIndicatorsType\":\"decimal\","
                + "\"expenseTypeCodeList\":[\"E211\"],\"rebateManualConfirmModelCodeList\":[\"Comprehensive Indicators\"],\"businessZoneIdList\":[1]}";
        // Saving the same body again must fail on the existing code. The message is read from msg
        // because the call does not succeed.
        long id = ok(post("/rebateIndicators/saveOrUpdate", indicators)).path("id").asLong();
        // a harmless mistake: the code is taken
        assertThat(post("/rebateIndicators/saveOrUpdate", indicators).path("msg").asText()).contains("指标编码已存在");
        assertThat(ok(post("/rebateIndicators/pageList", "{\"current\":0,\"pageSize\":100}")).path("datas").findValuesAsText("rebateIndicatorsCode")).contains("CJTI1");
        assertThat(ok(get("/rebateIndicators/detail?id=" + id)).path("expenseTypeList").toString()).contains("E211");
        // The lookup by business unit and expense type finds the indicator through its expense
        // type list.
        assertThat(ok(get("/contract/dataSupport/getRebateIndicatorsAndRebateModelData?businessZoneId=1&expenseTypeCode=E211")).toString()).contains("CJT达成率");
        assertThat(ok(param("/rebateIndicators/isEnable", "status", "DISABLED", "id", String.valueOf(id))).asBoolean()).isTrue();
        assertThat(ok(param("/rebateIndicators/delete", "id", String.valueOf(id))).asBoolean()).isTrue();
    }

    /** 返利指标：按 id 改编码仍是同一条指标；没有映射的指标也能删除。 */
    @Test
    void indicatorIsEditedByIdAndDeletedWithoutMappings() throws Exception {
        // Both codes are removed so that the rename starts from an empty state.
        jdbc.update("DELETE FROM rebate_indicators WHERE rebate_indicators_code IN ('CJTI3', 'CJTI4')");
        String indicator = "{%s\"rebateIndicatorsCode\":\"%s\",\"rebateIndicatorsName\":\"CJT无映射\",\"rebateIndicatorsType\":\"decimal\",\"businessZoneIdList\":[1]}";
        long id = ok(post("/rebateIndicators/saveOrUpdate", indicator.formatted("", "CJTI3"))).path("id").asLong();
        // With the id in the body, saveOrUpdate updates the row. CJTI3 becomes CJTI4 under the
        // same id, so only CJTI4 remains undeleted.
        assertThat(ok(post("/rebateIndicators/saveOrUpdate", indicator.formatted("\"id\":" + id + ",", "CJTI4"))).path("id").asLong()).isEqualTo(id);
        assertThat(jdbc.queryForList("SELECT rebate_indicators_code FROM rebate_indicators WHERE rebate_indicators_code IN ('CJTI3', 'CJTI4')"
                + " AND deleted = 0", String.class)).containsExactly("CJTI4");
        assertThat(ok(param("/rebateIndicators/delete", "id", String.valueOf(id))).asBoolean()).isTrue();
    }

    @Test
    void lookupsAndClientApiAnswer() throws Exception {
        // CONTRACT is formatted directly so that a materialList can be added, which contract()
        // cannot pass.
        String body = CONTRACT.formatted("Look", "ka_contract", "S10002", "E211", "contract_percentage", "2", "")
                .replace("\"materialType\":\"material_series\"", "\"materialType\":\"material_series\",\"materialList\":[{\"code\":\"B01C0101\",\"name\":\"袋装面\"}]");
        // two terms: the online contract sends the whole contract in its query
        String term = body.substring(body.indexOf("[{\"kacType\"") + 1, body.lastIndexOf("]}"));
        JsonNode ka = post("/contract/save", body.replace(term, term + "," + term)).path("contractInfo");
        approved(ka);
        long id = ka.path("id").asLong();
        String kacCode = ka.path("kacCode").asText();
        String support = "/contract/dataSupport/";
        assertThat(ok(get(support + "getFrequency")).findValuesAsText("code")).contains("byMonth", "byQuarter", "byYear");
        assertThat(ok(get(support + "getKacCode?accountGroupCode=AG001&kacName=CJTLook")).get(0).path("materialList").get(0).path("code").asText()).isEqualTo("B01C0101");
        assertThat(ok(post(support + "KaContractItemInfoList", "{\"current\":0,\"pageSize\":100}")).toString()).contains(kacCode);

        // The id of the first term is read from the contract detail for the expense-type lookup by
        // term id.
        long termId = ok(get("/contract/" + id)).path("contractTerms").get(0).path("id").asLong();
        assertThat(ok(get("/contract/client/getTermsTs?contractCode=" + kacCode)).get(0).path("expenseTypeCode").asText()).isEqualTo("E211");
        assertThat(ok(get("/contract/client/selectExpenseTypeByContractTermId?contractTermIds=" + termId)).findValuesAsText("code")).containsExactly("E211");
        assertThat(ok(post("/contract/client/selectPageExpenseDetail", "{\"current\":0,\"pageSize\":10,\"kacCode\":\"" + kacCode + "\"}"))
                .path("datas").findValuesAsText("kacCode")).contains(kacCode);
        assertThat(ok(post("/contract/client/workHandover/queryList", "{\"current\":0,\"pageSize\":10,\"handoverId\":1,\"module\":\"ka_contract\"}")).path("datas").toString()).contains(kacCode);

        // The online-contract endpoints use the contract id as the list value and as businessKey.
        assertThat(ok(get("/online-contract/getContractCodeList")).findValuesAsText("value")).contains(String.valueOf(id));
        assertThat(ok(get("/online-contract/getTemplateByBusinessKey?businessKey=" + id)).get(0).path("value").asText()).isEqualTo("TPL-CONTRACT-2026");
        // infoMap keys are dotted paths such as contractInfo.kacCode. path takes the whole key as
        // one field name.
        assertThat(ok(get("/online-contract/getContractInfo?businessKey=" + id + "&versionCode=TPL-CONTRACT-2026")).path("infoMap")
                .path("contractInfo.kacCode").asText()).isEqualTo(kacCode);
    }
}
