// Stand-in for the invoice platform Piaozone (票通发票云), an outside partner of payment that is not part of this project.
package com.renrelin.stubs.server.partner;

import com.renrelin.sip.dataCenter.vo.DcSapCompanyVo;
import com.renrelin.stubs.server.support.Stub;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Piaozone's expense-bill API under /piaozone (set piaozone.base-url to http://localhost:8090/piaozone; the paths are
 * 026's defaults). A request is signed with md5(client_id + secret + timestamp), the secret being the company's from
 * the data file. Bills are kept by bxd_key with their invoice ids (fid) and status; answers are {errcode, description,
 * traceId, data} with errcode "0000" on success.
 */
@Slf4j
@RestController
@RequiredArgsConstructor
@RequestMapping("/piaozone/m4/fpzs")
public class PiaozoneController {

    private final Stub stub;
    private final Map<String, Map<String, Object>> bills = new ConcurrentHashMap<>();

    private static Map<String, Object> answer(String errcode, String description, Object data) {
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("errcode", errcode);
        vo.put("description", description);
        vo.put("traceId", UUID.randomUUID().toString());
        vo.put("data", data);
        return vo;
    }

    /** The company whose client_id signed the request, or null when the signature does not match. */
    private DcSapCompanyVo signer(Map<String, Object> body) {
        if (body == null) {
            return null;
        }
        Object clientId = body.get("client_id");
        return stub.getData().getSapCompanies().stream()
                .filter(c -> Objects.equals(c.getClientId(), clientId)
                        && md5(c.getClientId() + c.getClientSecre() + body.get("timestamp")).equalsIgnoreCase(String.valueOf(body.get("sign"))))
                .findFirst().orElse(null);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> badSign() {
        return answer("1001", "签名校验失败", null);
    }

    @PostMapping("/getUserKey")
    public Map<String, Object> getUserKey(@RequestBody Map<String, Object> body) {
        DcSapCompanyVo company = signer(body);
        if (company == null) {
            return badSign();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userKey", md5(company.getClientId() + body.get("bxd_key") + body.get("billNumber") + body.get("random")));
        data.put("sign", body.get("sign"));
        data.put("timestamp", body.get("timestamp"));
        data.put("eid", body.get("eid"));
        data.put("clientId", company.getClientId());
        data.put("tin", company.getEnterpriseTaxNumber());
        return answer("0000", "success", data);
    }

    @PostMapping("/getLinkKey")
    public Map<String, Object> getLinkKey() {
        return answer("0000", "success", UUID.randomUUID().toString().replace("-", ""));
    }

    /** Saves (or replaces) the bill with the invoice ids of its entries. */
    @PostMapping("/expense/entry/save")
    @SuppressWarnings("unchecked")
    public Map<String, Object> saveBill(@RequestBody Map<String, Object> body) {
        DcSapCompanyVo company = signer(body);
        if (company == null) {
            return badSign();
        }
        String key = (String) body.get("bxd_key");
        if (key == null || key.isBlank()) {
            return answer("2000", "bxd_key不能为空", null);
        }
        List<String> fids = new ArrayList<>();
        if (body.get("data") instanceof List<?> entries) {
            for (Object entry : entries) {
                if (entry instanceof Map<?, ?> map && map.get("fid") instanceof List<?> ids) {
                    ids.forEach(id -> fids.add(String.valueOf(id)));
                }
            }
        }
        Map<String, Object> bill = new LinkedHashMap<>();
        bill.put("bxdKey", key);
        bill.put("eid", body.get("eid"));
        bill.put("companyCode", company.getCompanyCode());
        bill.put("fids", fids);
        bill.put("expenseStatus", bills.containsKey(key) ? bills.get(key).get("expenseStatus") : null);
        bills.put(key, bill);
        log.info("Piaozone bill {} saved with {} invoice(s)", key, fids.size());
        return answer("0000", "success", null);
    }

    @PostMapping("/expense/invoice/status/update")
    public Map<String, Object> updateBillStatus(@RequestBody Map<String, Object> body) {
        if (signer(body) == null) {
            return badSign();
        }
        Map<String, Object> bill = bills.get(String.valueOf(body.get("bxd_key")));
        if (bill == null) {
            return answer("2001", "报销单不存在", null);
        }
        bill.put("expenseStatus", body.get("expenseStatus"));
        log.info("Piaozone bill {} status {}", bill.get("bxdKey"), body.get("expenseStatus"));
        return answer("0000", "success", null);
    }

    @PostMapping("/expense/invoice/del")
    public Map<String, Object> deleteBill(@RequestBody Map<String, Object> body) {
        if (signer(body) == null) {
            return badSign();
        }
        if (bills.remove(String.valueOf(body.get("bxd_key"))) == null) {
            return answer("2001", "报销单不存在", null);
        }
        return answer("0000", "success", null);
    }

    /** The invoice as the kept bills know it: the bill holding it, its company and the bill's status. */
    @PostMapping("/expense/invoice/detail/query")
    @SuppressWarnings("unchecked")
    public Map<String, Object> queryInvoiceDetail(@RequestBody Map<String, Object> body) {
        if (signer(body) == null) {
            return badSign();
        }
        Object fid = body.get("fid");
        for (Map<String, Object> bill : bills.values()) {
            if (((List<String>) bill.get("fids")).contains(String.valueOf(fid))) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("fid", fid);
                data.put("bxdKey", bill.get("bxdKey"));
                data.put("companyCode", bill.get("companyCode"));
                data.put("expenseStatus", bill.get("expenseStatus"));
                return answer("0000", "success", data);
            }
        }
        return answer("3001", "发票不存在", null);
    }
}
