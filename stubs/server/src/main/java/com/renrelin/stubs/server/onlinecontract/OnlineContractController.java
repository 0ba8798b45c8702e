// Stand-in for the onlinecontract server that is not part of this project: contract/agreement templates filled with business data (OnlineContractClient).
package com.renrelin.stubs.server.onlinecontract;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.onlinecontract.dto.HtmlConvertPdfDTO;
import com.renrelin.sip.onlinecontract.dto.OnlineContractDataTableVO;
import com.renrelin.sip.onlinecontract.dto.OnlineContractDataVO;
import com.renrelin.sip.onlinecontract.vo.ElectronicContractsHtmlVO;
import com.renrelin.sip.onlinecontract.vo.OnlineFormSelectVO;
import com.renrelin.sip.sys.vo.AttachmentFileVO;
import com.renrelin.stubs.server.support.Q;
import com.renrelin.stubs.server.support.Stub;
import com.renrelin.stubs.server.support.StubData.ContractTemplate;
import com.renrelin.stubs.server.sys.AttachmentStore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Templates of the data file: chosen by dimension values, filled by replacing ${path} with the value at that path of the
 * business JSON. The filled document is kept as an attachment (an HTML file: the stand-in renders no PDF).
 */
@RestController
@RequiredArgsConstructor
public class OnlineContractController {

    private static final Pattern FIELD = Pattern.compile("\\$\\{([\\w.]+)}");

    private final Stub stub;
    private final AttachmentStore attachments;
    private final ObjectMapper objectMapper;

    private ContractTemplate template(String code) {
        return stub.getData().getContractTemplates().stream().filter(t -> Objects.equals(t.getCode(), code)).findFirst().orElse(null);
    }

    /** Templates whose dimensions hold every value asked for. */
    @GetMapping("/online-contract/client/getTemplateByBusinessKey")
    public Result<List<OnlineFormSelectVO>> getTemplateByBusinessKey(@RequestParam(value = "dimensionList", required = false) List<String> dimensionList) {
        if (Q.empty(dimensionList)) {
            return Result.ofSuccess(List.of());
        }
        return Result.ofSuccess(stub.getData().getContractTemplates().stream()
                .filter(t -> "contract".equals(t.getType()) && t.getDimensions().containsAll(dimensionList))
                .map(t -> {
                    OnlineFormSelectVO vo = new OnlineFormSelectVO(t.getCode(), t.getLabel());
                    vo.setLastModifiedTime(t.getLastModifiedTime());
                    return vo;
                }).toList());
    }

    /** The template's fields with their values from the JSON, and each array of the JSON as a table. */
    @GetMapping("/online-contract/client/getFieldData")
    public Result<OnlineContractDataVO> getFieldData(@RequestParam(value = "versionCode", required = false) String versionCode,
                                                     @RequestParam(value = "jsonData", required = false) String jsonData) throws Exception {
        ContractTemplate t = template(versionCode);
        if (t == null) {
            return Result.ofSuccess(null);
        }
        JsonNode data = objectMapper.readTree(jsonData == null ? "{}" : jsonData);
        Map<String, Object> infoMap = new LinkedHashMap<>();
        Matcher m = FIELD.matcher(t.getHtml());
        while (m.find()) {
            infoMap.put(m.group(1), text(data, m.group(1)));
        }
        List<OnlineContractDataTableVO> tables = new ArrayList<>();
        collectTables(data, "", versionCode, tables);
        OnlineContractDataVO vo = new OnlineContractDataVO();
        vo.setInfoMap(infoMap);
        vo.setTableList(tables);
        return Result.ofSuccess(vo);
    }

    private void collectTables(JsonNode node, String path, String fileId, List<OnlineContractDataTableVO> tables) {
        if (node == null || !node.isObject()) {
            return;
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            String p = path.isEmpty() ? e.getKey() : path + "." + e.getKey();
            if (e.getValue().isArray()) {
                List<Map<String, String>> rows = new ArrayList<>();
                e.getValue().forEach(row -> {
                    Map<String, String> values = new LinkedHashMap<>();
                    if (row.isObject()) {
                        row.fields().forEachRemaining(f -> values.put(f.getKey(), f.getValue().isNull() ? null : f.getValue().asText()));
                    } else {
                        values.put("value", row.asText());
                    }
                    rows.add(values);
                });
                OnlineContractDataTableVO table = new OnlineContractDataTableVO();
                table.setId(p);
                table.setFileId(fileId);
                table.setValueList(rows);
                tables.add(table);
            } else if (e.getValue().isObject()) {
                collectTables(e.getValue(), p, fileId, tables);
            }
        }
    }

    private static String text(JsonNode data, String path) {
        JsonNode node = data;
        for (String part : path.split("\\.")) {
            node = node == null ? null : node.get(part);
        }
        return node == null || node.isNull() ? "" : node.isValueNode() ? node.asText() : node.toString();
    }

    private static String fill(String html, JsonNode data) {
        Matcher m = FIELD.matcher(html == null ? "" : html);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(text(data, m.group(1))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private ElectronicContractsHtmlVO htmlVo(ContractTemplate t) {
        ElectronicContractsHtmlVO vo = new ElectronicContractsHtmlVO();
        vo.setElectronicVersionCode(t.getCode());
        vo.setHtmlEditCode(t.getHtml());
        vo.setHtmlShowCode(t.getHtml());
        vo.setHtmlSaveCode(t.getHtml());
        vo.setControlJson(t.getControlJson());
        vo.setPdfOrientation(t.getPdfOrientation());
        vo.setLastModifiedTime(t.getLastModifiedTime());
        return vo;
    }

    @GetMapping("/online-contract/client/getOnlineContractHtml")
    public Result<ElectronicContractsHtmlVO> getOnlineContractHtml(@RequestParam(value = "code", required = false) String code) {
        ContractTemplate t = template(code);
        return Result.ofSuccess(t == null ? null : htmlVo(t));
    }

    @GetMapping("/online-contract/client/getEmailHtmlTemplate")
    public Result<ElectronicContractsHtmlVO> getEmailHtmlTemplate(@RequestParam(value = "code", required = false) String code) {
        return Result.ofSuccess(stub.getData().getContractTemplates().stream()
                .filter(t -> "email".equals(t.getType()) && (Objects.equals(t.getCode(), code) || t.getDimensions().contains(code)))
                .findFirst().map(this::htmlVo).orElse(null));
    }

    /** The edited HTML (htmlShowCode, else the template's) filled with saveData, kept as a file. */
    @PostMapping("/online-contract/client/generatePdf")
    public Result<AttachmentFileVO> generatePdf(@RequestBody HtmlConvertPdfDTO dto) throws Exception {
        ContractTemplate t = template(dto.getElectronicVersionCode());
        String html = !Q.blank(dto.getHtmlShowCode()) ? dto.getHtmlShowCode() : t == null ? null : t.getHtml();
        if (html == null) {
            return Result.ofSuccess(null);
        }
        return Result.ofSuccess(keep(dto, fill(html, objectMapper.readTree(Q.blank(dto.getSaveData()) ? "{}" : dto.getSaveData()))));
    }

    /** The template filled with saveData, kept as a file. */
    @PostMapping("/online-contract/client/toHtmlAndGeneratorPdf")
    public Result<AttachmentFileVO> toHtmlAndGeneratorPdf(@RequestBody HtmlConvertPdfDTO dto) throws Exception {
        ContractTemplate t = template(dto.getElectronicVersionCode());
        if (t == null) {
            return Result.ofSuccess(null);
        }
        return Result.ofSuccess(keep(dto, fill(t.getHtml(), objectMapper.readTree(Q.blank(dto.getSaveData()) ? "{}" : dto.getSaveData()))));
    }

    private AttachmentFileVO keep(HtmlConvertPdfDTO dto, String body) {
        String name = (Q.blank(dto.getBusinessFileName()) ? "contract_" + dto.getBusinessKey() : dto.getBusinessFileName()) + ".html";
        String doc = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + name + "</title></head><body>" + body + "</body></html>";
        return attachments.save(name, dto.getBusinessKey(), "online-contract", "text/html;charset=UTF-8", doc.getBytes(StandardCharsets.UTF_8));
    }
}
