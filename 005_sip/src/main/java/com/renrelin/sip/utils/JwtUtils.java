/*
 * Verifies an HMAC-signed JWT and builds the logged-in user from its claims. APP_SECRET must be
 * set before checkToken runs, because its UTF-8 bytes become the verification key. jjwt checks the
 * signature and expiry and throws JwtException on failure. VALID_SECOND is not read in this class.
 */
package com.renrelin.sip.utils;

import com.renrelin.sip.model.TokenUser;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;

/**
 * JWT 令牌校验。令牌以 HMAC-SHA 签名，载荷含 userId、userName、businessZoneBitmap
 */
public class JwtUtils {

    /**
     * 令牌有效期（秒），由 jwt-token.validSecond 配置（JwtTokenProperties）
     */
    public static Integer VALID_SECOND = 7200;

    /**
     * 签名密钥（至少 32 字节），由 jwt-token.appSecret 配置（JwtTokenProperties）
     */
    public static String APP_SECRET;

    private JwtUtils() {
    }

    /**
     * 校验令牌（签名与过期时间）并取出登录用户，校验失败抛出 JwtException
     *
     * @param token 令牌
     * @return 登录用户
     */
    public static TokenUser checkToken(String token) {
        // Keys.hmacShaKeyFor rejects keys shorter than 256 bits, so a secret under 32 UTF-8 bytes
        // fails here before the token is examined.
        Claims claims = Jwts.parser()
                .verifyWith(Keys.hmacShaKeyFor(APP_SECRET.getBytes(StandardCharsets.UTF_8)))
                .build()
                .parseSignedClaims(token)
                .getPayload();
        // A claim that is absent from the token comes back as null in the corresponding TokenUser
        // field.
        TokenUser tokenUser = new TokenUser(claims.get("userId", Long.class), claims.get("userName", String.class));
        tokenUser.setBusinessZoneBitmap(claims.get("businessZoneBitmap", Long.class));
        return tokenUser;
    }
}
