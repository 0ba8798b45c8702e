/*
 * Checks how a TokenUser is built from gateway headers or from a signed JWT, using /test/user,
 * which prints userId|userName|zone list. It also checks that the request interceptor puts the
 * user id and readable zones into the ServiceContext, using /test/readZones.
 */
package com.renrelin.sip.webtest;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.renrelin.sip.utils.JwtUtils;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class TokenServiceTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void userFromGatewayHeaders() throws Exception {
        // A single req.businessZoneId header gives the zone list [3]; a comma-separated
        // businessZoneIdList header "1,2" gives [1, 2].
        mockMvc.perform(get("/test/user").header("req.userId", "1001").header("req.userName", "zhangsan").header("req.businessZoneId", "3"))
                .andExpect(content().string("1001|zhangsan|[3]"));
        mockMvc.perform(get("/test/user").header("req.userId", "1002").header("req.userName", "lisi").header("businessZoneIdList", "1,2"))
                .andExpect(content().string("1002|lisi|[1, 2]"));
    }

    @Test
    void userFromTokenSignedWithConfiguredSecret() throws Exception {
        // The token is signed with an HMAC key made from JwtUtils.APP_SECRET, so it must match the
        // secret the application verifies with; the expected zones show that bitmap 6 (binary 110,
        // bits 1 and 2) becomes [1, 2].
        String token = Jwts.builder().claim("userId", 2001L).claim("userName", "wangwu").claim("businessZoneBitmap", 6L)
                .signWith(Keys.hmacShaKeyFor(JwtUtils.APP_SECRET.getBytes(StandardCharsets.UTF_8))).compact();
        mockMvc.perform(get("/test/user").header("token", token))
                .andExpect(content().string("2001|wangwu|[1, 2]"));
    }

    @Test
    void requestPutsUserAndReadZonesIntoContextAsCommaString() throws Exception {
        // The header list "1,2" must appear in the context under readBusinessZoneIds as the same
        // comma string, after the user id 7.
        mockMvc.perform(get("/test/readZones").header("req.userId", "7").header("req.userName", "zhaoliu").header("businessZoneIdList", "1,2"))
                .andExpect(content().string("7|1,2"));
    }
}
