// Stand-in for the sys/flow servers that are not part of this project: who is calling.
package com.renrelin.stubs.server.support;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The calling user, as the gateway passes it: headers "req.userId"/"req.userName" (the workflow clients send them),
 * else the claims of the "token" header (JWT, as 007_sip FeignConfig forwards it). The stand-in trusts the caller
 * and does not check the token's signature.
 */
public final class RequestUser {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private RequestUser() {
    }

    public static Long id(HttpServletRequest request) {
        String header = request.getHeader("req.userId");
        if (header != null && !header.isBlank()) {
            return Long.valueOf(header.trim());
        }
        JsonNode claims = claims(request);
        return claims != null && claims.hasNonNull("userId") ? claims.get("userId").asLong() : null;
    }

    public static String name(HttpServletRequest request) {
        String header = request.getHeader("req.userName");
        if (header != null && !header.isBlank()) {
            return URLDecoder.decode(header, StandardCharsets.UTF_8);
        }
        JsonNode claims = claims(request);
        return claims != null && claims.hasNonNull("userName") ? claims.get("userName").asText() : null;
    }

    private static JsonNode claims(HttpServletRequest request) {
        String token = request.getHeader("token");
        if (token == null || token.split("\\.").length < 2) {
            return null;
        }
        try {
            return MAPPER.readTree(Base64.getUrlDecoder().decode(token.split("\\.")[1]));
        } catch (Exception e) {
            return null;
        }
    }
}
