// Stand-in for the SSC finance shared-service system, an outside partner of payment that is not part of this project.
package com.renrelin.stubs.server.partner;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * SSC under /ssc (set ssc-tpm.base-url to http://localhost:8090/ssc and the paths to /auth/app-token,
 * /auth/access-token, /public-bill/sync, /public-bill/revoke). An app token is issued for any app id and secret, an
 * access token for a valid app token; bill calls must carry a valid access token in some header. Public bills are
 * kept by number.
 */
@Slf4j
@RestController
@RequestMapping("/ssc")
public class SscController {

    private static final long TOKEN_MILLIS = 2 * 60 * 60 * 1000L;

    private final Map<String, Long> appTokens = new ConcurrentHashMap<>();
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> bills = new ConcurrentHashMap<>();

    private static Map<String, Object> auth(boolean ok, String tokenName, String token, Long expire, String error) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(tokenName, token);
        data.put("success", ok);
        data.put("expire_time", expire);
        data.put("error_code", ok ? null : "401");
        data.put("error_desc", error);
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("status", true);
        vo.put("state", ok ? "success" : "fail");
        vo.put("data", data);
        return vo;
    }

    private static boolean blank(Object o) {
        return o == null || String.valueOf(o).isBlank();
    }

    @PostMapping("/auth/app-token")
    public Map<String, Object> appToken(@RequestBody Map<String, Object> body) {
        if (blank(body.get("appId")) || blank(body.get("appSecuret"))) {
            return auth(false, "app_token", null, null, "appId或appSecuret为空");
        }
        String token = UUID.randomUUID().toString();
        long expire = System.currentTimeMillis() + TOKEN_MILLIS;
        appTokens.put(token, expire);
        return auth(true, "app_token", token, expire, null);
    }

    @PostMapping("/auth/access-token")
    public Map<String, Object> accessToken(@RequestBody Map<String, Object> body) {
        Long expire = appTokens.get(String.valueOf(body.get("apptoken")));
        if (expire == null || expire < System.currentTimeMillis() || blank(body.get("user"))) {
            return auth(false, "access_token", null, null, "app_token无效");
        }
        String token = UUID.randomUUID().toString();
        long until = System.currentTimeMillis() + TOKEN_MILLIS;
        accessTokens.put(token, until);
        return auth(true, "access_token", token, until, null);
    }

    private boolean authorised(HttpServletRequest request) {
        for (String name : Collections.list(request.getHeaderNames())) {
            Long until = accessTokens.get(request.getHeader(name));
            if (until != null && until > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> answer(boolean status, String errorCode, String message, Object data) {
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("status", status);
        vo.put("errorCode", errorCode);
        vo.put("message", message);
        vo.put("data", data);
        return vo;
    }

    private static Map<String, Object> billResult(boolean success, Object number, String message) {
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("success", success);
        vo.put("number", number);
        vo.put("message", message);
        return vo;
    }

    /** Keeps the bill under its number (a resync replaces it). */
    @PostMapping("/public-bill/sync")
    @SuppressWarnings("unchecked")
    public Map<String, Object> sync(@RequestBody Map<String, Object> body, HttpServletRequest request) {
        if (!authorised(request)) {
            return answer(false, "401", "access_token无效", null);
        }
        Map<String, Object> data = body.get("data") instanceof Map<?, ?> m ? (Map<String, Object>) m : null;
        Object number = data == null ? null : data.get("number");
        if (blank(number)) {
            return answer(true, null, "success", billResult(false, null, "单据编号不能为空"));
        }
        Map<String, Object> bill = new LinkedHashMap<>(data);
        bill.put("revoked", false);
        bills.put(String.valueOf(number), bill);
        log.info("SSC public bill {} ({}) synced, amount {}", number, data.get("billType"), data.get("amount"));
        return answer(true, null, "success", billResult(true, number, "同步成功"));
    }

    @PostMapping("/public-bill/revoke")
    @SuppressWarnings("unchecked")
    public Map<String, Object> revoke(@RequestBody Map<String, Object> body, HttpServletRequest request) {
        if (!authorised(request)) {
            return answer(false, "401", "access_token无效", null);
        }
        Map<String, Object> data = body.get("data") instanceof Map<?, ?> m ? (Map<String, Object>) m : null;
        Object number = data == null ? null : data.get("number");
        Map<String, Object> bill = number == null ? null : bills.get(String.valueOf(number));
        if (bill == null || Boolean.TRUE.equals(bill.get("revoked"))) {
            return answer(true, null, "success", billResult(false, number, "单据不存在或已回撤"));
        }
        bill.put("revoked", true);
        return answer(true, null, "success", billResult(true, number, "回撤成功"));
    }
}
